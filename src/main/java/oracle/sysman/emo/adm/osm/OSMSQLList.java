/*
 * Holds the SQL text that reads disk groups, disks, files, aliases, templates, clients and
 * operations from the V$ASM_* and GV$ASM_* views and from the mgmt repository tables, plus
 * templates for disk group statements. The queries mark their inputs with JDBC "?" markers, which
 * the caller binds in order. The statement templates instead mark their inputs with "%s", which
 * toString fills by position, doubling the single quotes of any binding that sits between quotes.
 * Everything is static and there is no shared mutable state, so no call order is required.
 */
package oracle.sysman.emo.adm.osm;

/**
 * Only public static final String constants and static helpers, so nothing here keeps state
 * between calls.
 */
public class OSMSQLList
{
  // Disk group listing and details
  public static final String GetDiskGroups = "Select NAME, STATE, TYPE, 0, TOTAL_MB/1024, (TOTAL_MB - FREE_MB)/1024, ((TOTAL_MB-FREE_MB)/DECODE(TOTAL_MB,0,1,TOTAL_MB))*100, '0', '0', NAME, 0 from V$ASM_DISKGROUP ORDER BY 1";
  /**
   * Returns the same eleven columns in the same order as GetDiskGroups, so one reader can handle
   * either by position. The difference is that column 4 holds USABLE_FILE_MB/1024 instead of 0 and
   * column 11 holds OFFLINE_DISKS instead of 0. Example: TOTAL_MB 2048 and FREE_MB 512 give a
   * total of 2, used (2048-512)/1024 = 1.5 and percent 1536/2048*100 = 75. When TOTAL_MB is 0,
   * DECODE swaps in a divisor of 1, so the percentage never fails on a zero divisor.
   */
  public static final String GetDiskGroups_102 = "Select NAME, STATE, TYPE, USABLE_FILE_MB/1024, TOTAL_MB/1024, (TOTAL_MB - FREE_MB)/1024, ((TOTAL_MB-FREE_MB)/DECODE(TOTAL_MB,0,1,TOTAL_MB))*100, '0', '0', NAME, OFFLINE_DISKS from V$ASM_DISKGROUP ORDER BY 1";
  /**
   * Takes one bind, the disk group name. Unlike the list queries it returns free space rather than
   * used space, both converted from MB to GB by dividing by 1024.
   */
  public static final String GetDiskGroupDetails = "Select V$ASM_DISKGROUP.STATE, V$ASM_DISKGROUP.TYPE,V$ASM_DISKGROUP.TOTAL_MB/1024, V$ASM_DISKGROUP.FREE_MB/1024 FROM V$ASM_DISKGROUP WHERE V$ASM_DISKGROUP.NAME = ?";
  
  // Space used per database in a disk group, in GB
  public static final String GetUsagePieData = "select db_name, sum(space)/1024/1024/1024  from   ((select a1.name as db_name, SUM(vf.space) as space " +
                                               "    from V$ASM_ALIAS a1,  V$ASM_ALIAS a2  , V$ASM_ALIAS a3, V$ASM_FILE vf,V$ASM_DISKGROUP dg " +
                                               "    where a2.parent_index = a1.reference_index " +
                                               "      and a3.parent_index = a2.reference_index " +
                                               "      and (mod(a1.parent_index, 16777216) = 0) " +
                                               "      and a1.system_created = 'Y' and a1.alias_directory = 'Y' " +  
                                               "      and a2.system_created = 'Y' and a2.alias_directory = 'Y' " +
                                               "      and a3.system_created = 'Y' and a3.alias_directory = 'N' " +
                                               "      and dg.group_number = a1.group_number " +
                                               "      and dg.group_number = vf.group_number " +
                                               "      and vf.file_number = a3.file_number " +
                                               "      and dg.state = 'MOUNTED' and dg.name = ? " +
                                               "    group by a1.name) " +
                                               "   UNION ALL " +
                                               "   (select a1.name as db_name, SUM(vf.space) as space " +
                                               "    from V$ASM_ALIAS a1,  V$ASM_ALIAS a2  , V$ASM_ALIAS a3, V$ASM_ALIAS a4, V$ASM_FILE vf,V$ASM_DISKGROUP dg " +
                                               "    where a2.parent_index = a1.reference_index " +
                                               "      and a3.parent_index = a2.reference_index " +
                                               "      and a4.parent_index = a3.reference_index " +
                                               "      and (mod(a1.parent_index, 16777216) = 0) " +
                                               "      and a1.system_created = 'Y' and a1.alias_directory = 'Y' " + 
                                               "      and a2.system_created = 'Y' and a2.alias_directory = 'Y' " +
                                               "      and a3.system_created = 'Y' and a3.alias_directory = 'Y' " +
                                               "      and a4.system_created = 'Y' and a4.alias_directory = 'N' " +
                                               "      and dg.group_number = a1.group_number " +
                                               "      and dg.group_number = vf.group_number " +
                                               "      and vf.file_number = a4.file_number " +
                                               "      and dg.state = 'MOUNTED' and dg.name = ? " +
                                               "     group by a1.name) " +
                                               "   UNION ALL " +  
                                               "   (select a1.name as db_name, SUM(vf.space) as space " +
                                               "    from V$ASM_ALIAS a1,  V$ASM_ALIAS a2  , V$ASM_ALIAS a3, " +
                                               "      V$ASM_ALIAS a4, V$ASM_ALIAS a5, V$ASM_FILE vf,V$ASM_DISKGROUP dg " +
                                               "    where a2.parent_index = a1.reference_index " +
                                               "      and a3.parent_index = a2.reference_index " +
                                               "      and a4.parent_index = a3.reference_index " +
                                               "      and a5.parent_index = a4.reference_index " +
                                               "      and (mod(a1.parent_index, 16777216) = 0) " +
                                               "      and a1.system_created = 'Y' and a1.alias_directory = 'Y' " + 
                                               " 	 and a2.system_created = 'Y' and a2.alias_directory = 'Y' " + 
                                               " 	 and a3.system_created = 'Y' and a3.alias_directory = 'Y' " + 
                                               " 	 and a4.system_created = 'Y' and a4.alias_directory = 'Y' " + 
                                               " 	 and a5.system_created = 'Y' and a5.alias_directory = 'N' " + 
                                               "      and dg.group_number = a1.group_number " + 
                                               "      and dg.group_number = vf.group_number " +
                                               "      and vf.file_number = a5.file_number " +  
                                               "      and dg.state = 'MOUNTED' and dg.name = ? " +  
                                               "     group by a1.name)) " + 
                                               "   group by db_name";

  /**
   * Identical to GetUsagePieData except that dg comes from V$ASM_DISKGROUP_STAT instead of
   * V$ASM_DISKGROUP. Each UNION ALL branch walks a chain of aliases linked by parent_index =
   * reference_index from a1, which must pass the mod filter, down to a non-directory leaf. The
   * leaf sits three, four or five levels deep, and every link must be system created. Each branch
   * sums V$ASM_FILE.SPACE per a1.name, then the outer query re-sums the branches per name and
   * divides by 1024 three times, so 1073741824 bytes becomes 1 GB. Files at other depths, or
   * reached through user-created aliases, are not counted. The text has three "?" markers, one per
   * branch, and each needs the disk group name.
   */
  public static final String GetUsagePieData_102 = "select db_name, sum(space)/1024/1024/1024  from   ((select a1.name as db_name, SUM(vf.space) as space " +
                                               "    from V$ASM_ALIAS a1,  V$ASM_ALIAS a2  , V$ASM_ALIAS a3, V$ASM_FILE vf,V$ASM_DISKGROUP_STAT dg " +
                                               "    where a2.parent_index = a1.reference_index " +
                                               "      and a3.parent_index = a2.reference_index " +
                                               "      and (mod(a1.parent_index, 16777216) = 0) " +
                                               "      and a1.system_created = 'Y' and a1.alias_directory = 'Y' " +  
                                               "      and a2.system_created = 'Y' and a2.alias_directory = 'Y' " +
                                               "      and a3.system_created = 'Y' and a3.alias_directory = 'N' " +
                                               "      and dg.group_number = a1.group_number " +
                                               "      and dg.group_number = vf.group_number " +
                                               "      and vf.file_number = a3.file_number " +
                                               "      and dg.state = 'MOUNTED' and dg.name = ? " +
                                               "    group by a1.name) " +
                                               "   UNION ALL " +
                                               "   (select a1.name as db_name, SUM(vf.space) as space " +
                                               "    from V$ASM_ALIAS a1,  V$ASM_ALIAS a2  , V$ASM_ALIAS a3, V$ASM_ALIAS a4, V$ASM_FILE vf,V$ASM_DISKGROUP_STAT dg " +
                                               "    where a2.parent_index = a1.reference_index " +
                                               "      and a3.parent_index = a2.reference_index " +
                                               "      and a4.parent_index = a3.reference_index " +
                                               "      and (mod(a1.parent_index, 16777216) = 0) " +
                                               "      and a1.system_created = 'Y' and a1.alias_directory = 'Y' " + 
                                               "      and a2.system_created = 'Y' and a2.alias_directory = 'Y' " +
                                               "      and a3.system_created = 'Y' and a3.alias_directory = 'Y' " +
                                               "      and a4.system_created = 'Y' and a4.alias_directory = 'N' " +
                                               "      and dg.group_number = a1.group_number " +
                                               "      and dg.group_number = vf.group_number " +
                                               "      and vf.file_number = a4.file_number " +
                                               "      and dg.state = 'MOUNTED' and dg.name = ? " +
                                               "     group by a1.name) " +
                                               "   UNION ALL " +  
                                               "   (select a1.name as db_name, SUM(vf.space) as space " +
                                               "    from V$ASM_ALIAS a1,  V$ASM_ALIAS a2  , V$ASM_ALIAS a3, " +
                                               "      V$ASM_ALIAS a4, V$ASM_ALIAS a5, V$ASM_FILE vf,V$ASM_DISKGROUP_STAT dg " +
                                               "    where a2.parent_index = a1.reference_index " +
                                               "      and a3.parent_index = a2.reference_index " +
                                               "      and a4.parent_index = a3.reference_index " +
                                               "      and a5.parent_index = a4.reference_index " +
                                               "      and (mod(a1.parent_index, 16777216) = 0) " +
                                               "      and a1.system_created = 'Y' and a1.alias_directory = 'Y' " + 
                                               " 	 and a2.system_created = 'Y' and a2.alias_directory = 'Y' " + 
                                               " 	 and a3.system_created = 'Y' and a3.alias_directory = 'Y' " + 
                                               " 	 and a4.system_created = 'Y' and a4.alias_directory = 'Y' " + 
                                               " 	 and a5.system_created = 'Y' and a5.alias_directory = 'N' " + 
                                               "      and dg.group_number = a1.group_number " + 
                                               "      and dg.group_number = vf.group_number " +
                                               "      and vf.file_number = a5.file_number " +  
                                               "      and dg.state = 'MOUNTED' and dg.name = ? " +  
                                               "     group by a1.name)) " + 
                                               "   group by db_name";
  // Number of operations running on a disk group
  public static final String GetDiskGroupOperationCount = "Select COUNT(*) from V$ASM_OPERATION, V$ASM_DISKGROUP WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_OPERATION.GROUP_NUMBER AND V$ASM_DISKGROUP.NAME=?";
  //Query for client databases of the disk groups
  public static final String GetClientDBs = "Select  DB_NAME, INSTANCE_NAME, NAME, 'NA' from V$ASM_CLIENT, V$ASM_DISKGROUP WHERE V$ASM_CLIENT.GROUP_NUMBER = V$ASM_DISKGROUP.GROUP_NUMBER";
    
  //Query for disks that can be added to a disk group
  public static final String selectCandidateDisks = "SELECT 'false', PATH, HEADER_STATUS, LABEL, NAME, TOTAL_MB, 'MB', FAILGROUP, 'false' FROM V$ASM_DISK WHERE HEADER_STATUS IN ('PROVISIONED', 'CANDIDATE', 'FORMER') ORDER BY 2";
  //Queries for disks and templates
  public static final String selectAllDisks = "SELECT 'false', PATH, HEADER_STATUS, LABEL, NAME, TOTAL_MB, 'MB', FAILGROUP, 'false' FROM V$ASM_DISK ORDER BY 2";
  /**
   * Column 4 is read errors plus write errors. Sizes are in GB. Here DECODE returns 0 percent for
   * a disk whose TOTAL_MB is 0, rather than dividing. Example: TOTAL_MB 1024 and FREE_MB 256 give
   * 0.75 GB used and 75 percent. Takes one bind, the disk group name.
   */
  public static final String selectMemberDisks = "SELECT V$ASM_DISK.NAME, V$ASM_DISK.FAILGROUP, V$ASM_DISK.PATH,( V$ASM_DISK.READ_ERRS + V$ASM_DISK.WRITE_ERRS), V$ASM_DISK.STATE, V$ASM_DISK.TOTAL_MB/1024, (V$ASM_DISK.TOTAL_MB-V$ASM_DISK.FREE_MB)/1024, DECODE(V$ASM_DISK.TOTAL_MB,0,0,((V$ASM_DISK.TOTAL_MB-V$ASM_DISK.FREE_MB)/V$ASM_DISK.TOTAL_MB)*100) FROM  V$ASM_DISKGROUP, V$ASM_DISK  WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_DISK.GROUP_NUMBER AND V$ASM_DISKGROUP.NAME = ?";
  /**
   * Takes one bind, the disk group name, and returns one row per template of that group.
   */
  public static final String selectMemberTemplates = "SELECT V$ASM_TEMPLATE.NAME, V$ASM_TEMPLATE.REDUNDANCY, V$ASM_TEMPLATE.STRIPE, V$ASM_TEMPLATE.SYSTEM FROM V$ASM_TEMPLATE,V$ASM_DISKGROUP WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_TEMPLATE.GROUP_NUMBER AND V$ASM_DISKGROUP.NAME = ?";

  //Queries listing directories and files of a disk group
  public static final String lsRoot  = "SELECT V$ASM_ALIAS.NAME, 'props', 0, 0, V$ASM_ALIAS.ALIAS_DIRECTORY, V$ASM_ALIAS.SYSTEM_CREATED, V$ASM_ALIAS.REFERENCE_INDEX, V$ASM_ALIAS.PARENT_INDEX FROM V$ASM_ALIAS, V$ASM_DISKGROUP WHERE  V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_ALIAS.GROUP_NUMBER AND V$ASM_DISKGROUP.NAME = ? AND (mod(V$ASM_ALIAS.PARENT_INDEX, 16777216) = 0)  AND V$ASM_ALIAS.ALIAS_DIRECTORY = 'Y' UNION ALL SELECT V$ASM_ALIAS.NAME, 'props', V$ASM_FILE.SPACE/1024, V$ASM_FILE.BYTES/1024, V$ASM_ALIAS.ALIAS_DIRECTORY, V$ASM_ALIAS.SYSTEM_CREATED, V$ASM_ALIAS.FILE_NUMBER, V$ASM_ALIAS.PARENT_INDEX FROM V$ASM_ALIAS, V$ASM_DISKGROUP , V$ASM_FILE WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_ALIAS.GROUP_NUMBER AND V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_FILE.GROUP_NUMBER AND V$ASM_ALIAS.FILE_NUMBER = V$ASM_FILE.FILE_NUMBER AND V$ASM_DISKGROUP.NAME = ? AND (mod(V$ASM_ALIAS.PARENT_INDEX, 16777216) = 0) AND V$ASM_ALIAS.ALIAS_DIRECTORY = 'N'  ORDER BY 1";  
  /**
   * lsRoot, just above, and lsDir both return eight columns: name, the literal 'props', space and
   * bytes in KB (0 and 0 for directories), the directory flag, the system-created flag, an id and
   * the parent index. The id is REFERENCE_INDEX for directory rows and FILE_NUMBER for file rows.
   * Since the views are linked by parent_index = reference_index, a directory row's id is the
   * value that lists its children here. lsRoot binds the group name twice and selects by the mod
   * filter, while lsDir binds group name, parent index, group name and parent index in that order.
   * ORDER BY 1 sorts the whole union, so directories and files interleave by name.
   */
  public static final String lsDir   = "SELECT V$ASM_ALIAS.NAME, 'props', 0, 0, V$ASM_ALIAS.ALIAS_DIRECTORY, V$ASM_ALIAS.SYSTEM_CREATED, V$ASM_ALIAS.REFERENCE_INDEX,  V$ASM_ALIAS.PARENT_INDEX FROM V$ASM_ALIAS, V$ASM_DISKGROUP WHERE  V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_ALIAS.GROUP_NUMBER AND V$ASM_DISKGROUP.NAME = ? AND V$ASM_ALIAS.ALIAS_DIRECTORY = 'Y' AND V$ASM_ALIAS.PARENT_INDEX = ? UNION ALL SELECT V$ASM_ALIAS.NAME,'props', V$ASM_FILE.SPACE/1024, V$ASM_FILE.BYTES/1024, V$ASM_ALIAS.ALIAS_DIRECTORY, V$ASM_ALIAS.SYSTEM_CREATED,V$ASM_ALIAS.FILE_NUMBER, V$ASM_ALIAS.PARENT_INDEX FROM V$ASM_ALIAS, V$ASM_FILE, V$ASM_DISKGROUP WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_ALIAS.GROUP_NUMBER AND V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_FILE.GROUP_NUMBER AND V$ASM_ALIAS.FILE_NUMBER = V$ASM_FILE.FILE_NUMBER AND V$ASM_DISKGROUP.NAME = ? AND V$ASM_ALIAS.ALIAS_DIRECTORY = 'N' AND V$ASM_ALIAS.PARENT_INDEX = ? ORDER BY 1";
  //Query for Disk Details
  public static final String diskDetails = "SELECT V$ASM_DISK.NAME, V$ASM_DISK.LABEL, V$ASM_DISK.PATH,  V$ASM_DISK.FAILGROUP, V$ASM_DISK.MOUNT_STATUS, V$ASM_DISK.HEADER_STATUS, V$ASM_DISK.MODE_STATUS, V$ASM_DISK.STATE,  V$ASM_DISK.MOUNT_DATE, V$ASM_DISK.CREATE_DATE, V$ASM_DISK.READS, V$ASM_DISK.WRITES, V$ASM_DISK.READ_ERRS, V$ASM_DISK.WRITE_ERRS, V$ASM_DISK.BYTES_READ, V$ASM_DISK.BYTES_WRITTEN,  V$ASM_DISK.READ_TIME, V$ASM_DISK.WRITE_TIME, V$ASM_DISK.TOTAL_MB, V$ASM_DISK.FREE_MB  FROM  V$ASM_DISKGROUP, V$ASM_DISK  WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_DISK.GROUP_NUMBER AND V$ASM_DISKGROUP.NAME = ? AND V$ASM_DISK.NAME = ?";
  /**
   * Takes no binds and covers every disk of every group, sorted by group name and then disk name.
   * The last column turns the day difference between SYSDATE and MOUNT_DATE into seconds: 0.5 days
   * * 24 * 60 * 60 = 43200.
   */
  public static final String allDiskDetails = "SELECT V$ASM_DISKGROUP.NAME, V$ASM_DISK.NAME, V$ASM_DISK.READS, V$ASM_DISK.WRITES, V$ASM_DISK.READ_ERRS, V$ASM_DISK.WRITE_ERRS, V$ASM_DISK.READ_TIME, V$ASM_DISK.WRITE_TIME, V$ASM_DISK.BYTES_READ, V$ASM_DISK.BYTES_WRITTEN, V$ASM_DISKGROUP.STATE,  (SYSDATE -  V$ASM_DISK.MOUNT_DATE)*24*60*60 FROM  V$ASM_DISKGROUP, V$ASM_DISK  WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_DISK.GROUP_NUMBER ORDER BY 1, 2";
  /**
   * Returns the same I/O counters as allDiskDetails for one group, given by a single bind. It
   * drops the group name, state and seconds-since-mount columns, so counter positions shift left
   * by one.
   */
  public static final String allDiskDetailsByDiskGroup = "SELECT V$ASM_DISK.NAME, V$ASM_DISK.READS, V$ASM_DISK.WRITES, V$ASM_DISK.READ_ERRS, V$ASM_DISK.WRITE_ERRS, V$ASM_DISK.READ_TIME, V$ASM_DISK.WRITE_TIME, V$ASM_DISK.BYTES_READ, V$ASM_DISK.BYTES_WRITTEN FROM  V$ASM_DISKGROUP, V$ASM_DISK  WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_DISK.GROUP_NUMBER AND V$ASM_DISKGROUP.NAME = ? ORDER BY 1";
  //Query for Alias Details
  public static final String  aliasDetails = "SELECT V$ASM_ALIAS.NAME from V$ASM_ALIAS, V$ASM_DISKGROUP WHERE V$ASM_ALIAS.FILE_NUMBER = ? AND V$ASM_DISKGROUP.NAME = ? AND V$ASM_ALIAS.GROUP_NUMBER = V$ASM_DISKGROUP.GROUP_NUMBER AND V$ASM_ALIAS.SYSTEM_CREATED = 'Y'";  

  //Query for File Details
  public static final String fileDetails = " SELECT  V$ASM_FILE.TYPE, V$ASM_FILE.REDUNDANCY, V$ASM_FILE.BLOCK_SIZE, V$ASM_FILE.BLOCKS,V$ASM_FILE.BYTES/1024,V$ASM_FILE.STRIPED, V$ASM_FILE.CREATION_DATE FROM V$ASM_ALIAS, V$ASM_FILE, V$ASM_DISKGROUP WHERE V$ASM_ALIAS.FILE_NUMBER = V$ASM_FILE.FILE_NUMBER AND V$ASM_ALIAS.FILE_NUMBER = ? AND V$ASM_ALIAS.GROUP_NUMBER = V$ASM_FILE.GROUP_NUMBER AND V$ASM_DISKGROUP.NAME = ? AND V$ASM_ALIAS.GROUP_NUMBER = V$ASM_DISKGROUP.GROUP_NUMBER AND V$ASM_ALIAS.SYSTEM_CREATED = 'Y'";

  //Query for operation counts per disk group
  public static final String OPERATION_COUNT  = "Select NAME, COUNT(*) from V$ASM_DISKGROUP, V$ASM_OPERATION WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_OPERATION.GROUP_NUMBER GROUP BY NAME ORDER BY 1";
  //Query for member disk counts per disk group
  public static final String MEMBERDISK_COUNT  = "Select V$ASM_DISKGROUP.NAME, COUNT(*) from V$ASM_DISKGROUP, V$ASM_DISK WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_DISK.GROUP_NUMBER GROUP BY V$ASM_DISKGROUP.NAME ORDER BY 1 ";
  //Query for operation details of a disk group
  public static final String operationDetails  = "Select V$ASM_OPERATION.OPERATION, V$ASM_OPERATION.STATE, V$ASM_OPERATION.POWER, V$ASM_OPERATION.POWER, V$ASM_OPERATION.EST_RATE, DECODE(V$ASM_OPERATION.EST_WORK,0,0,TO_CHAR(NVL(V$ASM_OPERATION.SOFAR*100/V$ASM_OPERATION.EST_WORK,0),'999.99')), V$ASM_OPERATION.EST_MINUTES from V$ASM_DISKGROUP, V$ASM_OPERATION WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_OPERATION.GROUP_NUMBER AND V$ASM_DISKGROUP.NAME = ?";

  //Utility Methods for SQL Query Strings
  // Replaces each "%s" in the statement with the binding at the same position; extra placeholders become empty.
  // A binding placed between single quotes in the statement has its own single quotes doubled.
  public static String toString(String sqlStatement, String[] bindings) {
    // A null bindings array returns the statement unchanged, with its "%s" markers still in place.
    if (bindings == null || sqlStatement == null) 
      return sqlStatement;
    // The result is built up piece by piece in this buffer; sqlStatement itself is only read until
    // the final reassignment.
    StringBuffer newStr= new StringBuffer();
    String str = new String("");
    // startPos is the first character of sqlStatement not yet copied, and whichSub counts the
    // placeholders found so far, which picks the binding to use.
    int startPos = 0;
    int subPos = sqlStatement.indexOf("%s", startPos);
    int whichSub = 0;
    // Runs once per "%s" in the template, left to right. With no placeholder the loop is skipped
    // and the whole text is copied afterwards.
    while(subPos != -1) {
      // Copies the literal text between the previous placeholder and this one.
      newStr.append(sqlStatement.substring(startPos, subPos));
      // If there are more placeholders than bindings, the extra ones are dropped and leave nothing
      // behind; extra bindings are ignored. Example: "DROP DISKGROUP %s %s" with {"DATA"} gives
      // "DROP DISKGROUP DATA ".
      if(whichSub< bindings.length) {
        // A null binding is appended through StringBuffer.append(String), which writes the text
        // "null". Only a non-null binding inside quotes has each ' turned into '', so with
        // DROP_ALIAS and {"DATA", "a'b"} the result ends in ALIAS 'a''b'. A binding outside quotes
        // is appended exactly as given.
        if (bindings[whichSub] != null && isQuotedPlaceholder(sqlStatement, subPos))
          newStr.append(bindings[whichSub].replace("'", "''"));
        else
          newStr.append(bindings[whichSub]);
      }
      // Moves past the two characters of "%s", so the next copy starts right after the
      // placeholder.
      startPos = subPos + 2;
      // The search runs over the template, not over the growing buffer, so a "%s" inside an
      // inserted binding is never treated as a placeholder.
      subPos = sqlStatement.indexOf("%s", startPos);
      whichSub++;
    }
    // Adds whatever follows the last placeholder, or the whole template when none was found.
    newStr.append(sqlStatement.substring(startPos));
    // Reassigning the parameter changes only the local copy; the caller's template constant is
    // untouched.
    sqlStatement = newStr.toString();
    return sqlStatement;
  }

  /**
   * A placeholder counts as quoted only when a ' touches it on both sides. One at the very start
   * or end of the text, or one with a space between it and a quote, is filled without doubling.
   */
  private static boolean isQuotedPlaceholder(String sqlStatement, int subPos) {
    // The bounds checks come before charAt, so index 0 or a placeholder ending the string cannot
    // raise StringIndexOutOfBoundsException.
    return subPos > 0 && sqlStatement.charAt(subPos - 1) == '\''
        && subPos + 2 < sqlStatement.length() && sqlStatement.charAt(subPos + 2) == '\'';
  }
  
  // Disk group statements
  public static final String DROP_DISKGROUP = "DROP DISKGROUP %s %s";
  /**
   * Meant for the second placeholder of DROP_DISKGROUP. It carries its own leading space, which
   * the template's space between the two placeholders adds to.
   */
  public static final String INLUDE_CONTENTS_CLAUSE = " INCLUDING CONTENTS";
  /**
   * Same use as the clause above; the binding is unquoted, so toString appends it unchanged.
   */
  public static final String EXCLUDE_CONTENTS_CLAUSE = " EXCLUDING CONTENTS";
  /**
   * A single placeholder, the group name, appended unchanged.
   */
  public static final String UNDROP_DISKGROUP = "ALTER DISKGROUP %s UNDROP";
  /**
   * Three placeholders, none quoted, so all three bindings are inserted as given in order: group
   * name, then the two remaining parts.
   */
  public static final String ALTER_DISKGROUP = "ALTER DISKGROUP %s %s %s";
  /**
   * Four unquoted placeholders, in order: group name, the text before DISK, the disk and the text
   * after it.
   */
  public static final String DISK_ALTER = "ALTER DISKGROUP %s %s DISK %s %s";
  /**
   * Same four-placeholder layout as DISK_ALTER, with the third placeholder following DISKS IN
   * FAILGROUP.
   */
  public static final String FAILGROUP_ALTER = "ALTER DISKGROUP %s %s DISKS IN FAILGROUP %s %s";
  /**
   * Three unquoted placeholders: group name, the text before ALL and the text after it.
   */
  public static final String ALL_ALTER = "ALTER DISKGROUP %s %s ALL %s";
  // Template, alias, file and directory statements
  public static final String DROP_TEMPLATE = "ALTER DISKGROUP %s DROP TEMPLATE %s";
  /**
   * The group name placeholder is unquoted and inserted unchanged; the alias placeholder is
   * quoted, so its single quotes are doubled.
   */
  public static final String DROP_ALIAS = "ALTER DISKGROUP %s DROP ALIAS '%s'";
  /**
   * Same pattern as DROP_ALIAS: the group name is unchanged and the quoted file name has its
   * quotes doubled.
   */
  public static final String DROP_FILE = "ALTER DISKGROUP %s DROP FILE '%s'";
  /**
   * The last placeholder sits outside the quotes, so whatever follows the directory name is
   * inserted unchanged. Only the quoted directory is escaped.
   */
  public static final String DROP_DIRECTORY = "ALTER DISKGROUP %s DROP DIRECTORY '%s' %s";
  /**
   * Both names are quoted separately, so each binding has its quotes doubled on its own; bindings
   * are group, old name, new name.
   */
  public static final String RENAME_ALIAS = "ALTER DISKGROUP %s RENAME ALIAS '%s' TO '%s'";
  /**
   * Same binding order and quoting as RENAME_ALIAS.
   */
  public static final String RENAME_DIRECTORY = "ALTER DISKGROUP %s RENAME DIRECTORY '%s' TO '%s'";
  /**
   * Bindings are group, the new alias and the name it is added for; the last two are quoted and
   * escaped.
   */
  public static final String CREATE_ALIAS = "ALTER DISKGROUP %s ADD ALIAS '%s' FOR '%s'";
  /**
   * Two bindings, the group name unchanged and the quoted directory escaped.
   */
  public static final String CREATE_DIRECTORY = "ALTER DISKGROUP %s ADD DIRECTORY '%s'";
   
  /**
   * Has no placeholders, so toString returns it as is; the surrounding spaces let it be joined to
   * other text.
   */
  public static final String ALTER_ALL_MOUNT = " ALTER DISKGROUP ALL MOUNT ";
  
  //Queries for disk group usage history from the repository metrics
  
   public static final String getDGUsageHistory = "select data.rollup_timestamp, ck.key_part2_value,TO_CHAR(round(NVL(data.value_average,0)/1024/1024))  from mgmt_targets tgt, mgmt_metrics met, mgmt_metrics_composite_keys ck, mgmt_metrics_1hour data where tgt.target_name = ? and tgt.target_type = ? and tgt.target_type = met.target_type and met.metric_name = ? and met.metric_column = ? and data.key_value = ck.composite_key and tgt.target_guid = ck.target_guid and met.metric_guid = data.metric_guid and tgt.target_guid = data.target_guid and TO_CHAR(data.rollup_timestamp, 'YYYYMMDD') = TO_CHAR(sysdate, 'YYYYMMDD') and met.type_meta_ver = tgt.type_meta_ver and (met.category_prop_1 = tgt.category_prop_1 OR met.category_prop_1 = ' ') and (met.category_prop_2 = tgt.category_prop_2 OR met.category_prop_2 = ' ') and (met.category_prop_3 = tgt.category_prop_3 OR met.category_prop_3 = ' ') and (met.category_prop_4 = tgt.category_prop_4 OR met.category_prop_4 = ' ') and (met.category_prop_5 = tgt.category_prop_5 OR met.category_prop_5 = ' ') order by 1,2";
   /**
    * Takes no binds. inst_id is converted with to_char so all three columns come back as text.
    */
   public static final String getAvailableInstances = "select host_name, instance_name, to_char(inst_id) from gv$instance ";
   /**
    * Ends with an open parenthesis after "and", so it is a prefix. Conditions and a closing
    * parenthesis must be appended before it can run.
    */
   public static final String getAvailableTargets = "select target_name from mgmt_targets t, mgmt_target_properties p where t.target_type = 'osm_instance' and t.target_guid = p.target_guid and p.property_name = 'HostName' and ( ";
  

  //Queries for Cluster Database
  public static final String getInstanceIDs = "select to_char(inst_id) from gv$instance order by inst_id ";
  /**
   * Spans all instances through the GV$ views. Joining on INST_ID as well as GROUP_NUMBER pairs
   * each instance's disk rows only with that same instance's group row. Counters are summed per
   * disk name across instances. The last column takes the largest sysdate - MOUNT_DATE across
   * instances and converts days to seconds, so 1 day becomes 86400. It takes one bind, the disk
   * group name.
   */
  public static final String clusterDiskDetailsByDiskGroup = "SELECT GV$ASM_DISK.NAME, sum(GV$ASM_DISK.READS), sum(GV$ASM_DISK.WRITES), sum(GV$ASM_DISK.READ_ERRS), sum(GV$ASM_DISK.WRITE_ERRS), sum(GV$ASM_DISK.READ_TIME), sum(GV$ASM_DISK.WRITE_TIME), sum(GV$ASM_DISK.BYTES_READ), sum(GV$ASM_DISK.BYTES_WRITTEN), max(sysdate - GV$ASM_DISK.MOUNT_DATE)*24*60*60 FROM  GV$ASM_DISKGROUP, GV$ASM_DISK  WHERE GV$ASM_DISKGROUP.GROUP_NUMBER = GV$ASM_DISK.GROUP_NUMBER AND GV$ASM_DISKGROUP.INST_ID = GV$ASM_DISK.INST_ID AND GV$ASM_DISKGROUP.NAME = ? GROUP BY GV$ASM_DISK.NAME ORDER BY 1";

  //Query to get the TARGET_NAME (for ASM instance)
  public static final String getTargetName = "select target_name  from mgmt$target_properties   where target_type = 'osm_instance'  and property_name = 'HostName'  and property_value =?  and target_name in  (select target_name from mgmt$target_properties  where target_type = 'osm_instance'  and property_name = 'InstanceName'  and property_value = ?) ";

  //get default rebalance power
  public static final String getDefaultRebalancePower = "SELECT value FROM v$parameter WHERE name='asm_power_limit'" ;
  
}
