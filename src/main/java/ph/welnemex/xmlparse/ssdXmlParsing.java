package ph.welnemex.xmlparse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Turns a DataSet-style XML string into a DataTable.
 */
public class ssdXmlParsing {

	private final static String TABLE_NAME = "Table";
	
	String _strData;
	
	public ssdXmlParsing(String strData) {
		_strData = strData;
	}
	
	public DataTable getData() {
		DataTable retTable = Parsing();
		
		return retTable;
	}
	
	/**
	 * Never returns null. On any error the trace is printed and the rows collected so far are
	 * returned.
	 */
	private DataTable Parsing() {
		DataTable retDt = new DataTable();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            // The string is encoded as UTF-8 and the parser is told the same encoding, so the
            // bytes and the declared charset agree.
            InputStream byteEmp = new ByteArrayInputStream(_strData.getBytes("UTF-8"));
            parser.setInput(byteEmp, "UTF-8");

            int parserEvent = parser.getEventType();
            String recentTag = "";
            String recentTxt = "";
            DataRow dr = null;

            // Each element whose name contains "Table" becomes a row; its child elements become the columns
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        recentTag = parser.getName();
                        // Substring match, so names like "Table1" also start a new row.
                        if (recentTag.contains(TABLE_NAME)) {
                            dr = new DataRow();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace between tags also lands here, and recentTxt is never cleared.
                        // An empty leaf element takes the last text seen before it.
                        recentTxt = parser.getText();

                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = parser.getName();
                        // Only a leaf element ends right after its own start tag. For example,
                        // <Name>abc</Name> stores Name=abc, while the row's own end tag follows a
                        // child's and is skipped.
                        if (recentTag.equals(endTag)) {
                            // If a leaf appears before any Table element, dr is null. The
                            // exception ends parsing through the catch.
                            dr.put(endTag, recentTxt);
                        }

                        if (endTag.contains(TABLE_NAME)) {
                            // The same row object is added once per Table end tag. A new object is
                            // created only at the next Table start.
                            retDt.addRow(dr);
                        }
                        break;
                }

                parserEvent = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

		return retDt;
	}
}
