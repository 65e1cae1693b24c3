package ZallaTia.Controls.Wizard;

/**
 * The numeric values start at 1; getType returns null for any unmatched number.
 */
public enum StepState {

	/**
	 * Krok nie został jeszcze odwiedzony.
	 */
	Unvisited(1),
	
	/**
	 * Krok był wcześniej odwiedzony, ale nie jest aktualnie aktywny.
	 */
	Visited(2),
	
	/**
	 * Krok aktualnie aktywny.
	 */
	Active(3);
	
	private int _value;
	
	/**
	 * Zwraca typ stanu kroku na podstawie wartości liczbowej.
	 * @param value Wartość liczbowa dla typu stanu kroku.
	 * @return Stan kroku.
	 */
	public static StepState getType(int value) {
		
		StepState state = null;	
		int i = 0;
		int len = StepState.values().length;
		while(i < len && state == null) {
			if(StepState.values()[i].getValue() == value)
				state = StepState.values()[i];
			i++;
		}
				
		return state;
	}
	
	/**
	 * Konstruktor stanu kroku.
	 * @param value Wartość liczbowa dla typu stanu kroku.
	 */
	private StepState(int value) {
		_value = value;
	}
	
	/**
	 * Zwraca wartość liczbową stanu kroku.
	 * @return Wartość liczbowa stanu kroku.
	 */
	public int getValue() {
		return _value;
	}
	
}
