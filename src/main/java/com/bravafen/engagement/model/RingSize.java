/*
 * Holds a ring size as its store label, its millimetre label and its inner measurement in
 * millimetres. equals compares only that float measurement, so two sizes with different labels but
 * the same millimetres are equal.
 */
package com.bravafen.engagement.model;

public class RingSize 
{
    public String sizeStg;
    public String mmSizeStg;
    public float sizeInMM;

    public RingSize( String storeSize, String mmStoreSize, float innerMeasurementMM )
    {
        sizeStg = storeSize;
        mmSizeStg = mmStoreSize;
        sizeInMM = innerMeasurementMM;
    }
    
    @Override
    public boolean equals( Object obj )
    {
        if( obj instanceof RingSize )
        {
            RingSize other = (RingSize)obj;
            return other.sizeInMM == sizeInMM;
        }
        return false;
    }
}
