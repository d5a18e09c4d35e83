/*
 * Stand-in for the UI toolkit (not the toolkit itself): the values of a page with its message
 * and its list of messages and errors.
 */
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;

/**
 * A dictionary that also holds the page's top message (key "message") and its messages and
 * errors, each a dictionary added to the list under the key "errors".
 */
public class MessageData extends DictionaryData
{
  public MessageData()
  {
  }

  /**
   * Sets the page's top message.
   */
  public void setMessage(String message)
  {
    put("message", message);
  }

  /**
   * Adds a message of a type (such as "confirmation", "info", "warning") to the list.
   */
  public void addMessage(String message, String description, String link, String messageType)
  {
    _add(message, description, link, messageType);
  }

  /**
   * Adds an error with its description, the link to the field in error and the field's prompt.
   */
  public void addError(String message, String description, String link, String prompt,
                       String errorType)
  {
    DictionaryData error = _add(message, description, link, "error");
    error.put("prompt", prompt);
  }

  /**
   * Adds an error for a form input.
   */
  public void addError(String source, String description, String link)
  {
    DictionaryData error = _add(null, description, link, "error");
    error.put("source", source);
  }

  /**
   * Replaces a value; the same as put.
   */
  public void updateValue(RenderingContext context, Object select, Object value)
  {
    put(select, value);
  }

  private DictionaryData _add(String message, String description, String link, String type)
  {
    DictionaryData item = new DictionaryData();
    // Messages without text of their own carry the page's top message.
    item.put("message", message != null ? message : selectValue(null, "message"));
    item.put("description", description);
    item.put("link", link);
    item.put("type", type);
    Object list = selectValue(null, "errors");
    if (!(list instanceof ListDataObjectList))
    {
      list = new ListDataObjectList();
      put("errors", list);
    }
    ((ListDataObjectList)list).addItem(item);
    return item;
  }
}
