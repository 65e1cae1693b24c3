package ZallaTia.Controls.Wizard;

public enum StepType {
	
	/**
	 * Krok typu początkowego.
	 */
	Begin(0),
	
	/**
	 * Standardowy krok.
	 */
	Standard(1),
	
	/**
	 * Krok typu podsumowania.
	 */
	Summary(2),
	
	/**
	 * Krok typu zakonczenia.
	 */
	End(3);
	
	private int _value;
	
	/**
	 * Zwraca typ kroku na podstawie wartości liczbowej.
	 * @param value Wartość liczbowa dla typu kroku.
	 * @return Typ kroku
	 */
	public static StepType getType(int value) {
		
		StepType type = null;	
		int i = 0;
		int len = StepType.values().length;
		while(i < len && type == null) {
			if(StepType.values()[i].getValue() == value)
				type = StepType.values()[i];
			i++;
		}
				
		return type;
	}
	
	/**
	 * Konstruktor typu kroku po wartości liczbowej.
	 * @param value Wartość liczbowa dla typu kroku.
	 */
	private StepType(int value) {
		_value = value;
	}
	
	/**
	 * Zwraca wartość liczbową typu kroku.
	 * @return Wartość liczbowa typu kroku.
	 */
	public int getValue() {
		return _value;
	}
	
}
