package ZallaTia.Controls.Settings;

/**
 * Shared font sizes referenced by the other settings classes.
 */
public class FontSettings {
	// Domyślny rozmiar czcionki dla tekstu (Zwykła zawartości, ostrzeżeń, ikon kategorii ((Panelu otwierającego))
	public static final float StandardSize = 12;
	
	// Duży rozmiar czcionki (Przyciski, nazwa użytkownika, ikony na kafelkach)
	public static final float BigSize = 14.7f;
	
	// Mały rozmiar czcionki (Stopka, nazwa firmy, nawiązka, etykiety typów kolumn w raporcie)
	public static final float SmallSize = 10.7f;
	
	// Rozmiar czcionki tytułów (Tytuł strony serwisu, nagłówki sekcji, nagłówki kart)
	public static final float TitleSize = 14f;
}
