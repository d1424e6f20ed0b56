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
		return parse();
	}
	
	/**
	 * Never returns null. On any error the trace is printed and the rows collected so far are
	 * returned.
	 */
	private DataTable parse() {
		DataTable retDt = new DataTable();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            // The string is encoded as UTF-8 and the parser is told the same encoding, so the
            // bytes and the declared charset agree.
            InputStream inputStream = new ByteArrayInputStream(_strData.getBytes("UTF-8"));
            parser.setInput(inputStream, "UTF-8");

            int parserEvent = parser.getEventType();
            String recentTag = "";
            String recentTxt = "";
            DataRow dr = null;
            int rowDepth = 0;

            // Each element outside a row whose name contains "Table" becomes a row; its child elements
            // become the columns
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        recentTag = parser.getName();
                        // An element with no text, such as <Name/>, keeps "" as its value.
                        recentTxt = "";
                        // Substring match, so names like "Table1" also start a new row. Inside a
                        // row such a name is a column.
                        if (dr == null && recentTag.contains(TABLE_NAME)) {
                            dr = new DataRow();
                            rowDepth = parser.getDepth();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace between tags also lands here, but each start tag clears it, so
                        // an empty column never takes it.
                        recentTxt = parser.getText();

                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = parser.getName();
                        // Only a leaf element ends right after its own start tag. For example,
                        // <Name>abc</Name> stores Name=abc, while the row's own end tag follows a
                        // child's and is skipped.
                        // A leaf outside any row, such as an inline schema's, is skipped.
                        if (dr != null && recentTag.equals(endTag)) {
                            dr.put(endTag, recentTxt);
                        }

                        if (dr != null && parser.getDepth() == rowDepth) {
                            // The row ends with its own end tag, and the next row starts anew.
                            retDt.addRow(dr);
                            dr = null;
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
