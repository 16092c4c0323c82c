package com.example.wk.timepicker;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

	String getItem(int index);
	
    /** 
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();
    

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * 
     * @return the maximum item length
     */
    int getMaximumLength();

    
}
