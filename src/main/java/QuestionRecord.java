/*
 * Holds one question parsed from text (id, score, title and a list of answers) and appends each
 * constructed record to the static instances list, which the first construction creates.
 * clearInstances drops the list, so hasInstances reports false until the next record is built;
 * getAnswer returns an empty string for an index outside the list.
 */
import java.util.Vector;

public class QuestionRecord
{
  public static Vector instances = null;
  private int score = 0;
  private int id;
  private String title;

  private Vector answers = new Vector();

  // Parses "Q_<id>_<score>=<title>" followed by "=<answer>" lines; the character before each line break is dropped.
  public QuestionRecord(String text)
  {
    if (instances == null)
      instances = new Vector();
    int start = 0;
    int end = 0;
    start = text.indexOf("Q_");
    start += 2;
    end = text.indexOf("_", start);
    this.id = Integer.parseInt(text.substring(start, end));
    start = end + 1;
    end = text.indexOf("=", start);
    this.score = Integer.parseInt(text.substring(start, end));
    start = end + 1;
    // Searches from the text start, so the first line break must follow the title; without one,
    // end - 1 is -2 and substring throws.
    end = text.indexOf("\n");
    this.title = text.substring(start, end - 1);
    int next = start;
    while (next < text.length())
    {
      end = text.indexOf("=", next);
      if (end == -1)
        break;
      start = end;
      end = text.indexOf("\n", start);
      if ((end == -1) || (end < start))
      {
        // With no break after the last answer, end is the text length and end - 1 still cuts that
        // answer's final character.
        end = text.length();
      }
      this.answers.addElement(text.substring(start + 1, end - 1));
      next = end + 1;
    }
    instances.addElement(this);
  }

  static void clearInstances()
  {
    instances = null;
  }

  static boolean hasInstances()
  {
    if (instances != null)
      return true;
    return false;
  }

  public int getId()
  {
    return this.id;
  }

  public int getAnswerCount()
  {
    return this.answers.size();
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getAnswer(int index)
  {
    String answer = "";
    if ((index >= 0) && (index < this.answers.size()))
      answer = (String)this.answers.elementAt(index);
    return answer;
  }
}
