/*
 * Shared constants: frame rate, a recording limit in milliseconds, shared-preferences file and key
 * names, and effect ids.
 */
package com.solmerel.voice.nw.helpers;

public class VConstants {

  public static final long FPS = 20;//frames per seckond

  public static final int  MAX_REC_TIME = 300000;//5 min

  public static final String SH_PR_NAME = "vcefrec"; //sharde preferences ime

  public static final String SH_PR_EFF_NAMES = "vcefname";

  public static final String SH_PR_CUSTOM_EFF_PARAMS = "vceffparams";
  public static final String SH_PR_CUSTOM_EFF_HEDERINC = "vceffhedinc";


  public static final int NORMAL_EFFECT_ID = 100;
  /**
   * Resolves to 200.
   */
  public static final int CUSTOM_EFFECT_ID = NORMAL_EFFECT_ID + 100;


}
