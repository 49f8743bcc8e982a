package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

/**
 * Writes users one after the other, each in its short form; the enclosing tag is the caller's.
 */
public class UserListXml extends BaseObjectXml
{
  private UserXml _userXml = new UserXml();

  public String getInXml(Vector<User> users) throws XmlException, InvalidParameterException
  {
    StringBuffer buf = new StringBuffer();
    for (User user : users)
      buf.append(_userXml.getSimpleInfoInXml(user));
    return buf.toString();
  }
}
