/*
 * Holds one photo entry as public mutable fields: an id, two image path strings, a type string, a
 * bitmap that starts null and a loading flag that starts false.
 */
package it.beltalor.eicma.photopatch;

import android.graphics.Bitmap;

public class Element_PhotoPatch {

	public int id;
	public String image_internal;
	public String image_thumb;
	public String type;
	public Bitmap bitmap=null;	
	
	public boolean loading=false;
	
	public Element_PhotoPatch(int id, String image_internal, String image_thumb, String type) {
		this.id = id;
		this.image_internal = image_internal;
		this.image_thumb = image_thumb;
		this.type = type;		
	}
}
