/*
 * Volley request whose response is an XmlPullParser. parseNetworkResponse decodes the body as
 * UTF-8 on Volley's worker thread and sets it as the input of a new pull parser. deliverResponse
 * then passes that parser to the listener through onXmlReceived, and the caller advances the
 * parser itself.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml请求类
 */
public class XmlRequest extends Request<XmlPullParser>{

	private final Listener<XmlPullParser> listener;
 
	@Override
	protected void deliverResponse(XmlPullParser response) {
		onXmlReceived(response);
	}
 
	public XmlRequest(int method, String url, Listener<XmlPullParser> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}
 
	public XmlRequest(String url, Listener<XmlPullParser> listener, ErrorListener errorListener) {
		// Defaults to GET.
		this(Method.GET,url,listener,errorListener);
	}
 
	@Override
	protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset is fixed to UTF-8, so any charset in the server's Content-Type header is
			// not used.
			String xmlString=new String(response.data,"UTF-8");
			XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser=factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlString));
			// Cache headers from the response are kept so that Volley can cache the result.
			return Response.success(xmlPullParser,
					HttpHeaderParser.parseCacheHeaders(response));
			
		} catch (UnsupportedEncodingException e) {
			// A failure in decoding or in parser creation becomes a ParseError delivered to the
			// error listener.
			return Response.error(new ParseError(e));
		} catch (XmlPullParserException e) {
			return Response.error(new ParseError(e));
		}
	}
	
	protected void onXmlReceived(XmlPullParser response){
        listener.onResponse(response);
    }

}
