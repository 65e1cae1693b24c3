package ZallaTia.Common.Component;

/**
 * Interfejs bazowy dla relacji w ramach diagramu komponentów interfejsu użytkownika.
 */
public interface IRelation {
	/**
	 * Zwraca typ relacji.
	 * @return typ relacji
	 */
	public RelationType getRelationType();
}
