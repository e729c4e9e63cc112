/*
 * Builds a small XML document with an XmlPull serializer from two fixed name and age entries, then
 * returns it without its XML declaration. Each entry becomes a beauty element that holds a name
 * element, with two fixed attributes and the name as text, followed by an age element.
 */
package com.example.tess.xml;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class BeautyXmlBuilder
{
  public final String buildXml()
  {
    StringWriter writer = new StringWriter();
    ArrayList list = new ArrayList();
    BeautyXmlBuilder.Beauty beauty1 = new BeautyXmlBuilder.Beauty("杨幂", "23");
    BeautyXmlBuilder.Beauty beauty2 = new BeautyXmlBuilder.Beauty("林志玲", "28");
    list.add(beauty1);
    list.add(beauty2);
    try
    {
      // If the serializer throws, the error is printed and whatever was written so far is still
      // returned, which may be empty or unfinished.
      XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
      serializer.setOutput(writer);
      // Passing true marks the document as standalone in the declaration, which is cut off again
      // below.
      serializer.startDocument("utf-8", Boolean.valueOf(true));
      serializer.startTag(null, "beauties");
      Iterator iterator = list.iterator();
      while (iterator.hasNext())
      {
        BeautyXmlBuilder.Beauty beauty = (BeautyXmlBuilder.Beauty)iterator.next();
        serializer.startTag(null, "beauty");
        serializer.startTag(null, "name");
        serializer.attribute(null, "test", "aaa");
        serializer.attribute(null, "test1", "aaa");
        serializer.text(beauty.name);
        serializer.endTag(null, "name");
        serializer.startTag(null, "age");
        serializer.text(beauty.age);
        serializer.endTag(null, "age");
        serializer.endTag(null, "beauty");
      }
      serializer.endTag(null, "beauties");
      serializer.endDocument();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    String xml = writer.toString();
    // drop the XML declaration
    int i = xml.indexOf("?>");
    if (i != -1)
    {
      // Skips the two characters of "?>" so the result starts at the root tag; for example, with
      // "?>" at index 54, the text is kept from index 56. When no declaration was written, i is -1
      // and the text stays as it is.
      int j = i + 2;
      xml = xml.substring(j, xml.length());
    }
    return xml;
  }

  /**
   * Holds one entry, whose fields buildXml reads directly.
   */
  final class Beauty
  {
    String age;
    String name;

    @Override
    public final String toString()
    {
      return "Beauty [age=" + this.age + ", name=" + this.name + "]";
    }

    /**
     * Takes the name first and then the age, the reverse of the order in which the fields are
     * declared.
     */
    public Beauty(String name, String age)
    {
      this.name = name;
      this.age = age;
    }
  }
}
