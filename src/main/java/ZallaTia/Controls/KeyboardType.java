package ZallaTia.Controls;

import android.text.InputType;

/**
 * Enumerator z typami klawiatury.
 */
public enum KeyboardType {
    /**
     * Klawiatura z przyciskami wprowadzającym duże i małe litery.
     */
    Standard(InputType.TYPE_CLASS_TEXT),

    /**
     * Klawiatura z podpowiedzią adresów domen (*.com) oraz przyciskiem @.
     */
    Email(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),

    /**
     * Klawiatura z przyciskami liter, cyfr, .-_ /
     */
    Url(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI),

    /**
     * Klawiatura z cyframi.
     */
    Phone(InputType.TYPE_CLASS_PHONE),

    /**
     * Klawiatura do wprowadzania hasła.
     */
    Password(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),

    /**
     * Klawiatura z minusem i cyframi.
     */
    Numeric(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

    /**
     * Numer stanu lub włączenia niektórych flag klawiaturq
     */
    private int _value;

    /**
     * Zwraca enum z numerem
     * @param value
     *            Numer klawiatury
     */
    public static KeyboardType getType(int value) {
        KeyboardType type = null;
        int count = KeyboardType.values().length;
        // The loop stops at the first match, so if two types had equal values the earlier one
        // would win.
        for (int i = 0; i < count && type == null; i++) {
            KeyboardType t = KeyboardType.values()[i];
            if (t.getValue() == value)
                type = t;
        }
        // An unknown value falls back to Standard and never returns null.
        return type == null ? KeyboardType.Standard : type;
    }

    /**
     * Tworzy nową instancję obiektu z wyliczeniem klawiatury.
     * @param number
     *            Numer klawiatury, pozwalający włączyć niektóre jej właściwości.
     */
    KeyboardType(int number) {
        this._value = number;
    }

    /**
     * Zwraca wartość wyliczenia.
     */
    public int getValue() {
        return this._value;
    }

}
