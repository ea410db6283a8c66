// Stand-in for the com.cms library's Facebook native ad.
package com.cms.models.ads;

public class CMSAdFacebook extends CMSAd {
}
