package com.lorriro.scribbler.crosspromo;

/**
 * Plain data for one promo entry, filled from crosspromo.conf; fields default to empty strings.
 */
public class CrossPromo
{
	/**
	 * name of the crosspromo game, like "Temple Run"
	 */
	public String gameName = "";
	
    /**
     * internal path to the gif image file
     */
    public String gifSrc = "";

    /**
     * android.package.name of the crosspromo game
     */
    public String packageName = "";
    
    /**
     * speaking name of this crosspromo ad variant
     */
    public String adVariant = "";
}
