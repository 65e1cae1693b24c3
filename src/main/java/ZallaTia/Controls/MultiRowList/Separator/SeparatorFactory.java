package ZallaTia.Controls.MultiRowList.Separator;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import android.content.Context;

/**
 * Fabryka obiektow typu ISeparator
 * Operuje na enumie - SeparatorType
 */
public class SeparatorFactory {

    public enum SeparatorType{
        Dot,
        Text
    }

    /**
     * Zwraca instancje separatora
     *
     * @param context obiekt kontekstu
     * @param type typ separator
     * @param separatorText tekst separatora w przypadku gdy tworzony jest separator tekstowy
     *
     * @return obiekt separatora
     *
     * @throws LibraryException rzucony wyjatek w przypadku nieznanego typu separatora
     */
    final public ISeparator getSeparator(Context context, SeparatorType type, String separatorText) throws LibraryException {
        ISeparator ret;
        // A null type throws NullPointerException here rather than reaching the default branch.
        switch (type){
            case Dot:
                ret = new DotSeparator(context);
                break;
            case Text:
                // separatorText is used only for Text and is ignored for Dot.
                ret = new TextSeparator(context, separatorText);
                break;
            // Reached only by a constant added to SeparatorType but not handled here.
            default: {
                String message = Dictionary.getInstance().translate(
                        "cc939641-7081-4bea-8c9c-53fe46a9dd5b", "Nieznany typ separatora kolumn.", ContextType.Error);
                throw new LibraryException(message);
            }
        }
        return ret;
    }

}
