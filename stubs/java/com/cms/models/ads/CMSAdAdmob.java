// Stand-in for the com.cms library's AdMob native ad.
package com.cms.models.ads;

public class CMSAdAdmob extends CMSAd {
}
