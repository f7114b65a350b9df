/*
 * Holds application-wide constants for preferences, intent extras, web service method names and
 * paths, plus mutable static fields shared across the app. appContext must be assigned before Log
 * is first used, because Log builds its file paths from it.
 */
package pt.brileza.android.gestechfieldservice.utils;

import android.content.Context;

public class Values {

    public static final String GESTECH_FIELDSERVICE_PREFERENCES = "GESTECH_FIELDSERVICE_PREFERENCES";
    public static final String EXTRA_IS_ACTIVATION = "pt.brileza.gestechfieldservice.EXTRA_IS_ACTIVATION";
    public static final String API_NAMESPACE = "http://www.vendor.example/";
    public static final String API_METHOD_GET_OPERATOR_DATA_TOKEN = "GetOperatorDataByToken";
    public static final String API_METHOD_UPLOAD_MYTEAM_DOCUMENT = "uploadMyTeamDocument";
    public static final String API_METHOD_UPLOAD_OPERATOR_PHOTO = "uploadOperatorPhoto";
    public static final String GESTECH_MOBILE_WEBSERVICE = "/webservices/GestechMobileAPI.asmx";

    // Custumer Identification
    public static final String CONF_APP_TYPE = "GTMFS";

    // Licensing Properties
    public static final String LICE_CHECK_LICENSE = "CheckLicenceV100" ;
    public static final String LICE_CHECK_DEVICE = "CheckDeviceV100";
    public static final String LICE_CHECK_TOKEN = "CheckTokenV100";
    /**
     * A relative path with no leading slash, unlike the mobile web service path above.
     */
    public static final String LICE_WEBSERVICE = "WebServices/LicenciamentoService.asmx";

    //Gestech MOBILE Web Service
    public static final String GMW_REGISTA_LOG = "RegistaLogTecnico";

    //Licensing API domain; a run or test may point it at another server
    public static String LICENSE_DOMAIN = "https://license-server.example/engine/";

    //Keys
    public static final String SALES_STR_KEY = "037004023062054004003050004019023008002004018062035004021021004019050014007021";

    public static Context appContext;

    /**
     * Public and non-final, so any code can change what EMPTY_STRING holds.
     */
    public static String EMPTY_STRING = "";

    /**
     * Both paths have no initial value and stay null until assigned.
     */
    public static String PATH_TO_ACTIVITYS_IMAGES_FOLDER;
    public static String PATH_TO_OPERATOR_PHOTO;
}
