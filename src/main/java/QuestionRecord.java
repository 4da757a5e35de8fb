import java.util.Vector;

public class QuestionRecord
{
  /**
   * Every constructed record appends itself here; null until the first construction and again
   * after clearInstances.
   */
  public static Vector instances = null;
  private int score = 0;
  private int id;
  private String title;

  private Vector answers = new Vector();

  // Parses "Q_<id>_<score>=<title>" followed by "=<answer>" lines; the character before each line break is dropped.
  public QuestionRecord(String paramString)
  {
    if (instances == null)
      instances = new Vector();
    int i = 0;
    int j = 0;
    int m = 0;
    j = paramString.indexOf("Q_");
    j += 2;
    m = paramString.indexOf("_", j);
    // Example: "Q_5_10=Title\r\n=A\r\n=B\r\n" gives id 5, score 10, title "Title" and answers "A"
    // and "B".
    this.id = Integer.parseInt(paramString.substring(j, m));
    j = m + 1;
    m = paramString.indexOf("=", j);
    this.score = Integer.parseInt(paramString.substring(j, m));
    j = m + 1;
    m = paramString.indexOf("\n");
    this.title = paramString.substring(j, m - 1);
    int k = j;
    while (k < paramString.length())
    {
      m = paramString.indexOf("=", k);
      if (m == -1)
        break;
      j = m;
      m = paramString.indexOf("\n", j);
      // With no further line break the answer runs to the end of the string, still losing its last
      // character.
      if ((m == -1) || (m < j))
      {
        m = paramString.length();
      }
      this.answers.addElement(paramString.substring(j + 1, m - 1));
      k = m + 1;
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

  public String getAnswer(int paramInt)
  {
    String str = "";
    // Out-of-range indexes give an empty string rather than throwing.
    if ((paramInt >= 0) && (paramInt < this.answers.size()))
      str = (String)this.answers.elementAt(paramInt);
    return str;
  }
}
