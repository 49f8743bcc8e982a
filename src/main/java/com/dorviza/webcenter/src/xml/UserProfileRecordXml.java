package com.dorviza.webcenter.src.xml;

/**
 * Writer of single user profile records; UserProfileXml holds one.
 */
public class UserProfileRecordXml extends BaseObjectXml
{
}
