/*
 * Immutable record pairing a model serial with its model name and volume folder name; the
 * no-argument form leaves all three empty.
 */
package ph.welnemex.data;

/**
 * 모델 정보
 * 
 */
public class ModelData  {

	private String _modelserial;
	private String _modelname;
	private String _volfolder;

	public ModelData()
	{
		_modelserial = "";
		_modelname = "";
		_volfolder = "";
	}

	public ModelData(String serial, String modelname, String volfolder){

		_modelserial = serial;
		_modelname = modelname;
		_volfolder = volfolder;
	}

	public String getSerialNo(){return _modelserial;}
	public String getModelName(){return _modelname;}
	public  String getVolFolder(){return _volfolder;}




}
