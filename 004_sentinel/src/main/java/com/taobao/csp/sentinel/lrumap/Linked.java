package com.taobao.csp.sentinel.lrumap;

/**
 * An interface that specifies the linked previous node and next node.
 *
 * <p>
 * Used internal.
 * </p>
 *
 * @param <T> the type of the linked node
 */
interface Linked<T extends Linked<T>> {
	
	/**
	 * Returns the linked previous node.
	 * 
	 * @return the linked previous node
	 */
	T getPrevious();
	
	/**
	 * Sets the previous node.
	 * 
	 * @param previous the linked object
	 */
	void setPrevious(T previous);
	
	/**
	 * Returns the linked next node.
	 * 
	 * @return the linked next node
	 */
	T getNext();
	
	/**
	 * Sets the next node.
	 * 
	 * @param next the linked object
	 */
	void setNext(T next);

}
