// Stand-in for org.teleal.cling.model.meta.ModelDetails (Cling 1.x).
package org.teleal.cling.model.meta;

public class ModelDetails {
	final String modelName, modelDescription;

	/**
	 * Drops modelNumber and modelURI, which Cling keeps.
	 */
	public ModelDetails(String modelName, String modelDescription, String modelNumber, String modelURI) {
		this.modelName = modelName;
		this.modelDescription = modelDescription;
	}

	public String getModelDescription() {
		return modelDescription;
	}
}
