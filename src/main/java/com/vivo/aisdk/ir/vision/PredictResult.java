/*
 * Holds an image id and its predicted strings, with their JSON key names.
 */
package com.vivo.aisdk.ir.vision;

import java.util.List;

public class PredictResult {
	
	private String imageId;
	private List<String> predicts; 
	
	public static final String KEY_IMG_ID = "imgId";
	public static final String KEY_PREDICTS = "predicts"; 
	
	

}
