/*
 * Converts meter values into the chosen display unit through a stored factor and maps a numbered
 * resolution choice to a pixel count.
 */
package net.galdero.dev.magic_cinema_viewfinder_free;

public class DOFDialogManager  {

    public static final float CLASSIC_COC=0.000029F;

    /**
     * Stays 0 until setMeters or setFeet is called, and inMetrics returns 0 until then.
     */
    private float coc;

    //metricsIndex for handling Feet/Meters conversion: 1 for meters, 3.28084 for feet
    private float metricsIndex;

    public DOFDialogManager() {
            }

    public void setMeters(){
    metricsIndex=1;
    }

    public void setFeet(){
        metricsIndex=3.28084f;
    }


    /**
     * With feet selected, 2 m becomes 6.56168.
     */
    public float inMetrics(float meters) {
        return meters*metricsIndex;
    }


    public int getResolutionInPixels(int num) {
        int res=2000; //default for compatibility mode
        // Choices 1 to 4 give 6100, 4000, 2000 and 720; any other number keeps 2000.
        switch (num) {
            case 1: {res=6100; break;}
            case 2: {res=4000; break;}
            case 3: {res=2000; break;}
            case 4: {res=720; break;}
        }
        return res;
    }

}
