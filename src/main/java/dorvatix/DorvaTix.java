package dorvatix;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Full-screen reader that shows the jpg files of one chosen directory, one page at a time, in a
 * scroll pane, with a right-click Next/Previous menu once a directory is loaded.
 */
public class DorvaTix extends JFrame
{
  JButton browse;
  ImagePage pagepane;
  JMenuItem menuItem;
  Dimension dim;
  FileControler container;
  JScrollPane pagesc;
  final JFileChooser fc;
  boolean loaded = false;
  JMenuItem pageno;
   
  public DorvaTix()
  {
    //set up frame
    dim = this.getToolkit().getScreenSize();
    this.setSize(dim.width,dim.height);

    //setup filechooser 
    fc = new JFileChooser();
    container= new FileControler();
    // Only directories can be picked, because the open handler lists the jpg files inside the
    // selection.
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    setUpMenu();

    pagepane = new ImagePage();
    pagepane.setWidthHeight(dim.width-20,dim.height-90);
    pagepane.setWidthWise();
    // With startup set, setImage stretches the picture to exactly the panel size and skips the
    // aspect-ratio and blur path.
    pagepane.startup=true;
    pagepane.setImage("background.jpg");

    pagesc = new JScrollPane(pagepane);
    // Each scroll-arrow step or wheel notch moves 16 pixels.
    pagesc.getVerticalScrollBar().setUnitIncrement(16);
    pagesc.getHorizontalScrollBar().setUnitIncrement(16);

    this.add(pagesc);
  }

  public void setUpMenu() 
  {
    //set up menu bar
    JMenuBar menubar = new JMenuBar();
    this.setJMenuBar(menubar);

    //file menu
    JMenu file = new JMenu("File");
    JMenuItem open= new JMenuItem("open directory");
    JMenuItem exit= new JMenuItem("Exit");
    
    //view menu 
    JMenu view = new JMenu("View");
    JMenuItem page = new JMenuItem("Page");
    JMenu orientation = new JMenu("Orientation");
    JMenuItem orientationWW = new JMenuItem("Width Wise");
    JMenuItem orientationHW = new JMenuItem("Height Wise");
    JMenu currentpage = new JMenu(" Current Page");
    
    pageno = new JMenuItem("");

    open.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (fc.showOpenDialog(DorvaTix.this) == JFileChooser.APPROVE_OPTION)
        {
          // Cleared before setImage so that pages go through the aspect-ratio path, not the
          // startup stretch.
          pagepane.startup = false;
          File dir = fc.getSelectedFile();


          onlyext ext = new onlyext();
          // list returns null if the selection cannot be read as a directory, so both null and
          // empty are handled below.
          String[] pages = dir.list(ext);
          if(pages != null && pages.length > 0)
          {
            // Must come before getCurrentFile: it resets the index to 0, builds full paths and
            // sorts them.
            container.setFileNames(dir.getAbsolutePath(),pages);
            pagepane.setImage(container.getCurrentFile());
            refresh();
            createPopupMenu();
            // Until a directory is loaded, the page and orientation handlers do nothing.
            loaded=true;
            pageno.setText(container.getCurrentFileIndex());
            DorvaTix.this.setTitle(container.title);
          }
          else
            JOptionPane.showMessageDialog(DorvaTix.this,dir.getName());
        }
      }
    });
   
    exit.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.exit(0);
      }
    });

    page.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(loaded)
        {
          // Cancel returns null. trim then fails and is ignored, parseInt throws, and the
          // out-of-range message is shown.
          String index = JOptionPane.showInputDialog(DorvaTix.this,"enter page number between 1 to "+container.getNoOfFiles(),"",JOptionPane.PLAIN_MESSAGE);
          try
          {
            index=index.trim();
          }
          catch(Exception ex) {}
          int indexno=0;
          try
          {
            indexno=Integer.parseInt(index);
            // The user types a 1-based number, so "3" becomes index 2.
            indexno--;
            if(indexno>=0 && indexno<container.getNoOfFiles())
            {
              pagepane.setImage(container.fileAtIndex(indexno));
              refresh();
              pageno.setText(container.getCurrentFileIndex());
            }
            else
            JOptionPane.showMessageDialog(DorvaTix.this,"page number is not in range");
          }
          catch(Exception ex)
          {
            JOptionPane.showMessageDialog(DorvaTix.this,"page number is not in range");
          }
        }
      }
    });

    orientationWW.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(loaded)
        {
          // The mode must be set before setImage, which reloads the current file and scales by
          // this flag.
          pagepane.setWidthWise();
          pagepane.setImage(container.getCurrentFile());
          refresh();
        }
      }
    });

    orientationHW.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(loaded)
        {
          pagepane.setHeightWise();
          pagepane.setImage(container.getCurrentFile());
          refresh();
        }
      }
    });

    currentpage.add(pageno);
    file.add(open);
    file.add(exit);
    view.add(page);
    orientation.add(orientationWW);
    orientation.add(orientationHW);
    view.add(orientation);
    view.add(currentpage);
    menubar.add(file);
    menubar.add(view);
  }

  /**
   * Scrolls back to the top-left corner after a page change. The cast holds because pagepane is
   * the scroll pane's view.
   */
  private void refresh() 
  {
    ((JViewport) pagepane.getParent()).setViewPosition(new Point(0,0));
  }

  private void createPopupMenu()
  {
    //pop up
    JPopupMenu popup = new JPopupMenu();
    JMenuItem next = new JMenuItem("Next");
    next.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // getNext stays on the last page at the end, so this repeats the same page.
        pagepane.setImage(container.getNext());
        refresh();
        pageno.setText(container.getCurrentFileIndex());
      }
    });
    popup.add(next);
    JMenuItem prev = new JMenuItem("Previous");
    prev.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        pagepane.setImage(container.getPrevious());
        refresh();
        pageno.setText(container.getCurrentFileIndex());
      }
    });

    popup.add(prev);
    PopupListener popupl = new PopupListener(popup);
    pagepane.addMouseListener(popupl);
  }

  public static void main(String args[])
  {
    // The window is built and shown on the event dispatch thread.
    EventQueue.invokeLater(new Runnable()
    {
      public void run() 
      {
        DorvaTix mr= new DorvaTix();
        mr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mr.setTitle("Manga Reader");
        mr.setVisible(true);
      }
    });
  }

  /**
   * Case-sensitive suffix match on "jpg" or "JPG" only. "Jpg" is rejected, and any name ending in
   * those letters is accepted, with or without a dot.
   */
  class onlyext implements FilenameFilter 
  {
    String ext = "jpg";
    String ext2 = "JPG";
    public onlyext() 
    {
    }

    public boolean accept(File dir, String name) 
    {
      return(name.endsWith(ext)||name.endsWith(ext2));
    }
  }
	
  class PopupListener extends MouseAdapter 
  {
    JPopupMenu popup;

    PopupListener(JPopupMenu popupMenu)
    {
      popup = popupMenu;
    }

    public void mousePressed(MouseEvent e) 
    {
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
      maybeShowPopup(e);
    }

    /**
     * Both press and release are checked because the popup trigger fires on a different one
     * depending on the platform.
     */
    private void maybeShowPopup(MouseEvent e) 
    {
      if (e.isPopupTrigger())
      {
        popup.show(e.getComponent(),
        e.getX(), e.getY());
      }
    }
  }
}
