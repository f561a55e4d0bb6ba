package com.fenvavio.utils.general;

import java.beans.PropertyChangeListener;

/**
 * Observers are java.beans PropertyChangeListener instances, not java.util.Observer.
 */
public interface IObservable {
	  /**
	   * Delete the specified Observer
	   * 
	   * @param o
	   */
	  public void deleteObserver(PropertyChangeListener o);

	  /**
	   * Adds the specified object as an Observer of this object
	   * 
	   * @param o
	   */
	  public void addObserver(PropertyChangeListener o);
}
