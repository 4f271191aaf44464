/*
 * Keeps a sorted list of full image paths and a cursor into it, for stepping through the files one
 * at a time. setFileNames must be called first: it joins each name onto the directory, sorts the
 * result and builds a title from the first path. After that, the getters move or read the cursor.
 */
package dorvatix;

import java.util.Arrays;

public class FileControler 
{
  private String[] file;
  private int cFileIndex = 0;
  private int nOfFiles = 1;
  private String dir;
  public String title;

  /**
   * Rewrites the caller's array in place and resets the cursor to the first entry. An empty array
   * makes findTitle fail on file[0].
   */
  public void setFileNames(String dir, String[] file) 
  {
    this.dir=dir;
    cFileIndex=0;
    this.file = file;
    nOfFiles=file.length;
    createAdress();
    findTitle();
  }

  /**
   * For /a/b/c/x.jpg the parent folder is c and its parent is b, so the title becomes "b - c".
   */
  private void findTitle() 
  {
    String firstFile = file[0];
    String name ;
    if(isWindows(dir)) 
    {
      String folder = firstFile.substring(0, firstFile.lastIndexOf("\\"));
      title = folder.substring(0,folder.lastIndexOf("\\"));
      name = folder.substring(folder.lastIndexOf("\\")+1, folder.length());
      title=title.substring(title.lastIndexOf("\\")+1,title.length());

    } 
    else 
    {
      String folder = firstFile.substring(0, firstFile.lastIndexOf("/"));
      title = folder.substring(0,folder.lastIndexOf("/"));
      name = folder.substring(folder.lastIndexOf("/")+1, folder.length());
      title=title.substring(title.lastIndexOf("/")+1,title.length());
    }
    title=title+" - "+name;
  }

  private void createAdress() 
  {
    char separator = '/';
    if (isWindows(dir))
      separator='\\';
    for(int i=0;i<nOfFiles;i++)
      file[i] = dir+separator+file[i];
    Arrays.sort(file);
  }

  private boolean isWindows(String path) 
  {
    String OS = System.getProperty("os.name").toLowerCase();
    if (OS.indexOf("windows") != -1)
      return true;
    return false;
  }


  /**
   * Stays on the last file rather than wrapping around.
   */
  public String getNext() 
  {
    if(cFileIndex<nOfFiles-1)
      cFileIndex++;
    return file[cFileIndex];
  }

  public String getCurrentFile()
  {
    return file[cFileIndex];
  }

  public String getPrevious()
  {
    if(cFileIndex>0)
      cFileIndex--;
    return file[cFileIndex];
  }

  public String getCurrentFileIndex()
  {
    return cFileIndex+1+"";
  }

  public String fileAtIndex(int index) 
  {
    cFileIndex=index;
    return file[cFileIndex];
  }

  public int getNoOfFiles() 
  {
    return nOfFiles;
  }
}
