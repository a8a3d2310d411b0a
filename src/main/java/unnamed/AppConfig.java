/*
 * Holds app-wide server addresses and paging limits as mutable static fields. The image URL, SOAP
 * URL, server host and port can be overridden by system properties; otherwise the built-in
 * defaults apply.
 */
package unnamed;

public class AppConfig {
	public static String imageBaseUrl = System.getProperty("taldero.imageBaseUrl", "http://image.tradehub.example:90/");
	public static String soapBaseUrl = System.getProperty("taldero.soapBaseUrl", "http://soap.tradehub.example:60/");
    public static String rawBaseUrl = "file:///android_res/raw/";
    public static String serverHost = System.getProperty("taldero.serverHost", "192.168.2.113");
    public static int serverPort = Integer.getInteger("taldero.serverPort", 20150);
    public static int maxRecords = 1000;
    public static int pageSize = 15;

}
