/*
 * Shows that appending a null String to a StringBuffer prints "null;1111" to standard error.
 */
package examples;

public class Demo1
{
  public static void main(String[] args)
  {
    StringBuffer buffer = new StringBuffer();
    String text = null;
    buffer.append(text).append(";").append("1111");
    System.err.println(buffer.toString());
  }
}
