/*
 * Contract for gallery image items: an id plus source, big and thumbnail image strings.
 */
package com.zenvirix.baicaihui.base.gallery;

public interface CommonGalleryImageImp  {

	String getBig_img();
	
	String getId();

	String getSource_img();

	String getThumb_img();
}
