package ZallaTia.Common.Component;

/**
 * Typ relacji. Observation oznacza, że jeden komponent obserwuje drugi, po zajściu zdarzenia w tym
 * drugim komponencie ten który obserwuje zgłasza odpowiednie dane (jeśli wspiera pobieranie danych).
 */
public enum RelationType {
	/**
	 * Relacja typu: obserwacja komponentu w ramach danej akcji.
	 */
	Observation 
	,
	/**
	 * Relacja typu: pobieranie danych komponentu w ramach danej akcji.
	 */
	CollectingData
}
