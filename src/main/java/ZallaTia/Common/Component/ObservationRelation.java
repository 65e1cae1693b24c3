package ZallaTia.Common.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa przechowująca obiekt typu {@link IComponent} który powiadamia o zmianach oraz obiekt {@link IComponent} który jest obserwowany na ekranie.
 * Jeśli na ekranie utworzono {@link IComponent} który jest obserwatorem i ma za zadanie obsłużyć zdarzenia, w tym klasie zostaną zapisane oba obiekty:
 * obserwator i obserwowany.
 */
public class ObservationRelation implements IRelation {
	
	private RelationType _relationType = RelationType.Observation;
	/**
	 * Kept free of duplicates by addObservationActionType; callers receive this same mutable list.
	 */
	private final List<Integer> _observationActionTypes;
	private CollectingDataRelation _collectingDataRelation =null;
	private int _observationId;
	private final IComponent _owner;
	private final IComponent _source;
	private Action _action;
	
	public ObservationRelation(int observationId, IComponent owner, IComponent source) {
		_observationActionTypes = new ArrayList<Integer>();
		_observationId = observationId;
		_owner = owner;
		_source = source;
	}
	/**
	 * Also carries the action and collecting-data relation, which stay null when the
	 * three-argument constructor is used.
	 */
	public ObservationRelation(int observationId, IComponent owner, IComponent source, Action action,CollectingDataRelation collectingDataRelation) {
		this(observationId, owner, source);
		_action = action;
		_collectingDataRelation = collectingDataRelation;
	}
	
	public void addObservationActionType(int observationActionType)
	{
		// Duplicates are ignored, so adding the same type twice leaves one entry.
		if (!_observationActionTypes.contains(observationActionType))
			_observationActionTypes.add(observationActionType);		
	}
	
	public int getObservationId(){
		return _observationId;
	}
	public Action getAction(){
		return _action;
	}
	public CollectingDataRelation getCollectingDataRelation(){
		return _collectingDataRelation;
	}
	public List<Integer> getObservationActionTypes(){
		return _observationActionTypes;
	}
	public IComponent getOwner(){
		return _owner;
	}
	
	@Override
	public RelationType getRelationType() {
		return _relationType;
	}
	public IComponent getSource(){
		return _source;
	}
	
	public void removeObservationActionType(int observationActionType)
	{
		// Integer.valueOf is needed so remove(Object) is called rather than remove(int index); a
		// type that is not present is ignored.
		if (_observationActionTypes.contains(observationActionType))
			_observationActionTypes.remove(Integer.valueOf(observationActionType));
	}
}
