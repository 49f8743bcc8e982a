/*
 * A Project whose template flag is set true when it is built from a Project or cleared, and which
 * compareTo includes in its check.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Template extends Project implements Serializable
{
  public Template()
  {
    super();
  }

  public Template(Project proj)
  {
    super();
    copy(proj);
    _IsTemplate = true;
  }

  @Override
  public void clear()
  {
    super.clear();
    _IsTemplate = true;
  }

  @Override
  public void setIsTemplate(boolean isTemplate)
  {
    // Marks the object modified only when the flag actually changes.
    if (isTemplate != _IsTemplate)
    {
      _IsTemplate = isTemplate;
      _Modified = true;
    }

  }

  public boolean compareTo(Template project)
  {
    boolean retval = false;

    retval = super.compareTo(project);

    if (retval)
    {
      retval = (_IsTemplate == project.isTemplate());
    }

    return retval;
  }
}
