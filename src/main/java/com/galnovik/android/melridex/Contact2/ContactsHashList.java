/*
 * Keeps contacts, each held as its string form, in a fixed array of singly linked buckets keyed by
 * the integer value of a NodeElement, and drops any entry whose value is already in its bucket.
 * insert picks bucket value % modulo, and searchAndInsert either returns the bucket unchanged or
 * adds a node, setting the shared isInsert flag that insert then reads and resets. Each accepted
 * string is also queued in extraString, so getExtraContacts can turn the entries added since
 * clearExtra back into ContactInfo objects, while getContacts parses every stored node.
 */
package com.galnovik.android.melridex.Contact2;

import java.util.ArrayList;
import java.util.List;

public class ContactsHashList
{
  // 桶的个数
  private int modulo;
  /**
   * One list head per bucket; null marks an empty bucket.
   */
  private NodeElement[] link; //桶所链接的元素
  /**
   * Set by searchAndInsert when a node is added and cleared by insert right after, so it carries
   * the result of a single insert.
   */
  private boolean isInsert = false;
  private ArrayList<ContactInfo> extraContact = new ArrayList<ContactInfo>();
  private List<String> extraString = new ArrayList<String>();

  // 构造函数
  public ContactsHashList( int mod )
  {
    modulo = mod;
    link = new NodeElement[modulo];

    for( int i=0; i<mod; ++i )
    {
      link[i] = null;
    }
  }

  public int getMo()
  {
    return modulo;
  }

  /**
   * Changes only the divisor; link keeps its length, so the value must stay within that length for
   * insert and getContacts.
   */
  public void setMo( int value )
  {
    modulo = value;
  }

  public NodeElement[] getLink()
  {
    return link;
  }

  public void setLink( NodeElement[] value )
  {
    link = value;
  }

  public ArrayList<ContactInfo> getExtraContact()
  {
    return extraContact;
  }

  public ArrayList<ContactInfo> getExtraContacts()
  {
    // Parse failures are printed and skipped, so the result can be shorter than extraString.
    for( String json : extraString )
    {
      try
      {
        extraContact.add(ContactUtil.getContact(json));
      }
      catch(Exception exp)
      {
        exp.printStackTrace();
      }
    }

    return extraContact;
  }

  public void setExtraContact( ArrayList<ContactInfo> value )
  {
    extraContact = value;
  }

  public void clearExtra()
  {
    extraString.clear();
    extraContact.clear();
  }

  private NodeElement searchAndInsert( NodeElement header, NodeElement rep )
  {
    NodeElement tpr = new NodeElement(); //用于查询的指针
    NodeElement tpr1 = new NodeElement(); //指向tpr的前面

    if( header == null ) //为空表
    {
      tpr.value = rep.value;
      tpr.str = rep.str;
      extraString.add(rep.str);
      //可以插入:
      isInsert = true;
      tpr.nextNode = null;
      return tpr;
    }

    tpr = header; //查询指针赋头指针地址
    tpr1 = tpr;
    // After the first pass tpr1 trails one node behind tpr, so when tpr runs off the end tpr1
    // holds the tail where the new node is appended.
    while( tpr != null ) //循环查询
    {
      if( tpr != header )
      {
        tpr1 = tpr1.nextNode;
      }

      // Duplicates are judged by value alone; a different string with the same value is not
      // stored.
      if( tpr.value == rep.value ) //找到了相同的元素
      {
        //已经存在
        return header;
      }

      tpr = tpr.nextNode;
    }

    NodeElement newNode = new NodeElement();
    newNode.value = rep.value;
    newNode.str = rep.str;
    extraString.add(rep.str);
    //可以插入:
    isInsert = true;
    newNode.nextNode = null;
    tpr1.nextNode = newNode; //接到链表末尾

    return header;
  }

  public boolean insert(ContactInfo rep_value)
  {
    String json = rep_value.toString();
    NodeElement rep = new NodeElement(json);
    //将元素插入hash表中的桶,或者丢弃
    link[rep.value%modulo] = searchAndInsert(link[rep.value%modulo],rep);

    if( isInsert == true )
    {
      isInsert = false;
      return true;//插入
    }
    else
    {
      return false;//没有插入
    }
  }

  public boolean insert(String json)
  {
    NodeElement rep = new NodeElement(json);
    //将元素插入hash表中的桶,或者丢弃
    link[rep.value%modulo] = searchAndInsert(link[rep.value%modulo],rep);

    if( isInsert == true )
    {
      isInsert = false;
      return true;//插入
    }
    else
    {
      return false;//没有插入
    }
  }

  public List<ContactInfo> getContacts()
  {
    List<ContactInfo> contacts = new ArrayList<ContactInfo>();
    // Walks buckets in index order and each chain from its head, so results follow bucket order
    // rather than insertion order.
    for( int i = 0; i < modulo; ++i )
    {
      NodeElement element = link[i];

      while( element != null )
      {
        try
        {
          contacts.add(ContactUtil.getContact(element.str));
        }
        catch(Exception exp)
        {
          exp.printStackTrace();
        }
        element = element.nextNode;
      }
    }

    return contacts;
  }
}
