/*
 * Part of the database driver stand-in (see OracleDriver): H2 has no Oracle outer join operator
 * (+), so the SQL the console gives is rewritten into ANSI joins before H2 runs it.
 */
package oracle.jdbc.driver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites Oracle outer joins. In a SELECT whose FROM clause is a comma list, the WHERE
 * conditions that hold <code>t.column(+)</code> move into the ON clause of
 * <code>LEFT OUTER JOIN t</code>, placed after the other tables, which are joined with CROSS
 * JOIN in their order; the other conditions stay in WHERE. Subqueries and the branches of UNION,
 * INTERSECT and MINUS are rewritten the same way. SQL without (+) is left as it is.
 */
class OuterJoinRewriter
{
  private static final Pattern PLUS = Pattern.compile("\\(\\s*\\+\\s*\\)");

  /** A qualified column marked (+); group 1 is its table or alias. */
  private static final Pattern OUTER_COLUMN =
    Pattern.compile("([\\w$#]+)\\s*\\.\\s*[\\w$#]+\\s*\\(\\s*\\+\\s*\\)");

  private static final Pattern SET_OPERATOR =
    keyword("UNION(?:\\s+ALL)?|INTERSECT|MINUS|EXCEPT");
  private static final Pattern FROM = keyword("FROM");
  private static final Pattern WHERE = keyword("WHERE");
  private static final Pattern WHERE_END =
    keyword("GROUP\\s+BY|ORDER\\s+BY|HAVING|CONNECT\\s+BY|START\\s+WITH|FOR\\s+UPDATE");
  private static final Pattern AND = keyword("AND");
  private static final Pattern COMMA = Pattern.compile(",");

  private static Pattern keyword(String words)
  {
    return Pattern.compile("\\b(?:" + words + ")\\b", Pattern.CASE_INSENSITIVE);
  }

  /**
   * @param sql a statement
   * @return the statement with its outer joins in ANSI form
   */
  static String rewrite(String sql)
  {
    if (!PLUS.matcher(sql).find())
      return sql;
    int[] depth = depths(sql);
    StringBuffer out = new StringBuffer();
    int done = 0;
    for (int i = 0; i < sql.length(); i++)
    {
      if (sql.charAt(i) != '(' || depth[i] != 0)
        continue;
      int end = i + 1;
      while (end < sql.length() && !(sql.charAt(end) == ')' && depth[end] == 0))
        end++;
      String inner = sql.substring(i + 1, end);
      if (inner.trim().toUpperCase().startsWith("SELECT"))
      {
        out.append(sql, done, i + 1).append(rewrite(inner));
        done = end;
      }
      i = end;
    }
    sql = out.append(sql.substring(done)).toString();

    depth = depths(sql);
    StringBuffer result = new StringBuffer();
    int start = 0;
    for (int[] op = find(sql, depth, SET_OPERATOR, 0); op != null;
         op = find(sql, depth, SET_OPERATOR, op[1]))
    {
      result.append(rewriteSelect(sql.substring(start, op[0]))).append(sql, op[0], op[1]);
      start = op[1];
    }
    return result.append(rewriteSelect(sql.substring(start))).toString();
  }

  /**
   * Rewrites one SELECT, without set operators.
   */
  private static String rewriteSelect(String sql)
  {
    if (!PLUS.matcher(sql).find())
      return sql;
    int[] depth = depths(sql);
    int[] from = find(sql, depth, FROM, 0);
    int[] where = from == null ? null : find(sql, depth, WHERE, from[1]);
    if (where == null)
      return sql;
    int[] whereEnd = find(sql, depth, WHERE_END, where[1]);
    int stop = whereEnd == null ? sql.length() : whereEnd[0];

    List tables = split(sql, depth, from[1], where[0], COMMA);
    List[] joinConditions = new List[tables.size()];
    List conditions = new ArrayList();
    for (Object item : split(sql, depth, where[1], stop, AND))
    {
      String condition = (String) item;
      Matcher m = OUTER_COLUMN.matcher(condition);
      // A condition whose (+) column has no table qualifier, such as id = dept_id(+), does not
      // match here. It stays in WHERE with its (+), which H2 rejects, although Oracle accepts it.
      if (!m.find())
      {
        conditions.add(condition);
        continue;
      }
      int table = indexOfTable(tables, m.group(1));
      if (table < 0)
        return sql;
      if (joinConditions[table] == null)
        joinConditions[table] = new ArrayList();
      joinConditions[table].add(PLUS.matcher(condition).replaceAll(""));
    }

    StringBuffer joins = new StringBuffer();
    // Outer-joined tables move behind all the others in the rewritten FROM. For FROM b, a with b
    // marked (+), SELECT * therefore lists a's columns first, where Oracle would list b's columns
    // first.
    for (int i = 0; i < tables.size(); i++)
      if (joinConditions[i] == null)
        joins.append(joins.length() == 0 ? " " : " CROSS JOIN ").append(tables.get(i));
    for (int i = 0; i < tables.size(); i++)
      if (joinConditions[i] != null)
        joins.append(" LEFT OUTER JOIN ").append(tables.get(i)).append(" ON ")
             .append(String.join(" AND ", joinConditions[i]));
    return sql.substring(0, from[1]) + joins +
      (conditions.isEmpty() ? " " : " WHERE " + String.join(" AND ", conditions) + " ") +
      sql.substring(stop);
  }

  /**
   * @return the index of the FROM item with this alias (or table name, when it has no alias)
   */
  private static int indexOfTable(List tables, String alias)
  {
    for (int i = 0; i < tables.size(); i++)
    {
      String[] words = ((String) tables.get(i)).split("\\s+");
      String last = words[words.length - 1];
      if (last.substring(last.lastIndexOf('.') + 1).equalsIgnoreCase(alias))
        return i;
    }
    return -1;
  }

  /**
   * The nesting depth of each character: -1 inside quotes and comments.
   */
  private static int[] depths(String sql)
  {
    int[] depth = new int[sql.length()];
    int level = 0;
    for (int i = 0; i < sql.length(); i++)
    {
      char c = sql.charAt(i);
      if (c == '\'' || c == '"' || sql.startsWith("/*", i))
      {
        int end = c == '/' ? sql.indexOf("*/", i + 2) + 1 : sql.indexOf(c, i + 1);
        if (end <= i)
          end = sql.length() - 1;
        Arrays.fill(depth, i, end + 1, -1);
        i = end;
        continue;
      }
      if (c == ')')
        level--;
      depth[i] = level;
      if (c == '(')
        level++;
    }
    return depth;
  }

  /**
   * @return start and end of the first match at depth 0 from a position, or null
   */
  private static int[] find(String sql, int[] depth, Pattern pattern, int from)
  {
    Matcher m = pattern.matcher(sql);
    for (int at = from; at < sql.length() && m.find(at); at = m.start() + 1)
      if (depth[m.start()] == 0)
        return new int[] { m.start(), m.end() };
    return null;
  }

  /**
   * @return the trimmed parts of sql[from, to) between separators at depth 0
   */
  private static List split(String sql, int[] depth, int from, int to, Pattern separator)
  {
    List parts = new ArrayList();
    int start = from;
    for (int[] sep = find(sql, depth, separator, from); sep != null && sep[0] < to;
         sep = find(sql, depth, separator, sep[1]))
    {
      parts.add(sql.substring(start, sep[0]).trim());
      start = sep[1];
    }
    parts.add(sql.substring(start, to).trim());
    return parts;
  }
}
