/*
 * Plain mutable record of float fields nX, nY, nZ, nVx and nVy and int fields nWait, nLive, nType
 * and nColor, all starting at zero. It holds no behaviour, so any updating is done by its users.
 */
package com.weather.Whole.model;

public class ModelWeatherAniPartice {

    //公有成员..........................................................................................
    public float               nX                = 0.0f;
    public float               nY                = 0.0f;
    public float               nVx               = 0.0f;
    public float               nVy               = 0.0f;
    public int                 nWait             = 0;
    public int                 nLive             = 0;
    public int                 nType             = 0;
    public int                 nColor            = 0;  
    public float               nZ                = 0.0f;  
    
}
