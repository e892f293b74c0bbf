package com.mivorio.dev236075.app245542;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils
{
    /**
     * Reads text from XML parser.
     * @param parser XML parser
     * @return Text
     * @throws IOException IO exception when reading from input
     * @throws XmlPullParserException Parse exception during parsing
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        // nextText normally leaves the parser on the element's END_TAG; the parser is only moved
        // on when it ended anywhere else.
        String result = parser.nextText();
        if(parser.getEventType() != XmlPullParser.END_TAG)
            parser.nextTag();

        return result;
    }

    /**
     * Retrieves the value for the named attribute.
     * @param parser XML parser
     * @param attributeName Name of attribute
     * @return Attribute value
     */
    public static String getAttributeValue(XmlPullParser parser, String attributeName)
    {
        // Returns an empty string, never null, when the name is null or empty or when no attribute
        // matches.
        String attributeValue = "";
        if(attributeName != null && !"".equals(attributeName))
        {
            int count = parser.getAttributeCount();
            for(int i = 0; i < count; i++)
            {
                String name = parser.getAttributeName(i);
                // Names match case-insensitively and the first match wins.
                if(attributeName.equalsIgnoreCase(name))
                {
                    attributeValue = parser.getAttributeValue(i);
                    break;
                }
            }
        }
        return attributeValue;
    }
}
