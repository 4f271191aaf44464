package dorvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DorvaTixTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
  /**
   * The area the tests expect a page to be scaled into, a little smaller than the screen.
   */
  int fitWidth = screen.width-20;
  int fitHeight = screen.height-90;

  @After
  public void close() throws Exception
  {
    // Disposing every window keeps start and showingDialog from finding a frame or dialog left
    // over from an earlier test.
    onEdt(() ->
    {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  @Test
  public void startShowsBackgroundAtScreenSize() throws Exception
  {
    DorvaTix f = start();
    assertEquals("Manga Reader", f.getTitle());
    assertEquals(screen, f.getSize());
    BufferedImage background = ImageIO.read(new File("background.jpg"));
    BufferedImage shown = shown(f);
    assertEquals(fitWidth, shown.getWidth());
    assertEquals(fitHeight, shown.getHeight());
    assertEquals(background.getRGB(32, 32), shown.getRGB(fitWidth/2, fitHeight/2));
  }

  @Test
  public void openDirectoryShowsFirstSortedPage() throws Exception
  {
    DorvaTix f = start();
    File dir = series();
    page(dir, "d.png", 100, 400);
    Files.write(new File(dir, "notes.txt").toPath(), "notes".getBytes());
    open(f, dir);
    assertEquals("Series - Vol01", f.getTitle());
    assertEquals("1", currentPage(f));
    // Only the three jpg pages count: b.JPG matches despite its case, while d.png and notes.txt
    // are skipped.
    assertEquals(3, f.container.getNoOfFiles());
    assertEquals(fitWidth, shown(f).getWidth());
    // Page 1 is a.jpg at 100x100, so fitting its width gives a square of fitWidth.
    assertEquals(fitWidth, shown(f).getHeight());

    File notFolder = new File(dir, "notes.txt");
    click(item(f.getJMenuBar(), "open directory"));
    choose(notFolder);
    // A file or an empty folder is refused with a message naming it, and the open series stays as
    // it was.
    assertEquals("notes.txt", answer(null));
    click(item(f.getJMenuBar(), "open directory"));
    choose(tmp.newFolder("Empty"));
    assertEquals("Empty", answer(null));
    assertEquals("Series - Vol01", f.getTitle());
    assertEquals("1", currentPage(f));
    assertEquals(fitWidth, shown(f).getHeight());
  }

  @Test
  public void nextAndPreviousStopAtLastAndFirstPage() throws Exception
  {
    DorvaTix f = start();
    open(f, series());
    String[] steps = {"Next", "Next", "Next", "Previous", "Previous", "Previous"};
    String[] pages = {"2", "3", "3", "2", "1", "1"};
    int[] heights = {2, 3, 3, 2, 1, 1};
    for (int i = 0; i < steps.length; i++)
    {
      popup(f, steps[i]);
      assertEquals(pages[i], currentPage(f));
      // Page n is 100 wide and 100n high, so fitting width 100 to fitWidth gives n*fitWidth.
      assertEquals(heights[i]*fitWidth, shown(f).getHeight());
    }
  }

  @Test
  public void pageGoesToNumber() throws Exception
  {
    DorvaTix f = start();
    open(f, series());
    click(item(f.getJMenuBar(), "Page"));
    // Spaces around the number are accepted.
    assertEquals("enter page number between 1 to 3", answer(" 3 "));
    assertEquals("3", currentPage(f));
    assertEquals(3*fitWidth, shown(f).getHeight());
  }

  @Test
  public void pageAndOrientationWaitForAFolderAndPageRejectsBadNumbers() throws Exception
  {
    DorvaTix f = start();
    for (String name : new String[] {"Page", "Height Wise"})
    {
      click(item(f.getJMenuBar(), name));
      // Lets the queued click run, so a missing dialog means none was opened.
      onEdt(() -> {});
      assertNull(showingDialog());
      assertEquals(fitHeight, shown(f).getHeight());
    }
    open(f, series());
    for (String bad : new String[] {"0", "4", "abc"})
    {
      click(item(f.getJMenuBar(), "Page"));
      answer(bad);
      assertEquals("page number is not in range", answer(null));
      assertEquals("1", currentPage(f));
      assertEquals(fitWidth, shown(f).getHeight());
    }
  }

  @Test
  public void orientationRefitsCurrentPage() throws Exception
  {
    DorvaTix f = start();
    open(f, series());
    popup(f, "Next");
    click(item(f.getJMenuBar(), "Height Wise"));
    onEdt(() -> {});
    assertEquals(fitHeight, shown(f).getHeight());
    // Page 2 is 100x200. Multiplying before dividing keeps the integer result exact, e.g.
    // fitHeight 990 gives width 495.
    assertEquals(100*fitHeight/200, shown(f).getWidth());
    click(item(f.getJMenuBar(), "Width Wise"));
    onEdt(() -> {});
    assertEquals(fitWidth, shown(f).getWidth());
    assertEquals(2*fitWidth, shown(f).getHeight());
  }

  @Test
  public void unreadablePageSaysSo() throws Exception
  {
    DorvaTix f = start();
    File dir = series();
    File cut = new File(dir, "d.jpg");
    // d.jpg holds only the first 200 bytes of a real JPEG, and e.jpg is empty. Both still count as
    // pages 4 and 5.
    Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(new File(dir, "c.jpg").toPath()), 200));
    Files.write(new File(dir, "e.jpg").toPath(), new byte[0]);
    open(f, dir);
    for (int i = 0; i < 3; i++)
      popup(f, "Next");
    assertEquals("not able to load image", answer(null));
    assertEquals("4", currentPage(f));
    popup(f, "Next");
    assertEquals("not able to load image", answer(null));
    assertEquals("5", currentPage(f));
  }

  @Test
  public void exitEndsTheProgram() throws Exception
  {
    String java = System.getProperty("java.home")+"/bin/java";
    Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName()).inheritIO().start();
    try
    {
      // The child must end on its own with status 0 within 60 seconds. destroyForcibly in finally
      // stops it if it hangs.
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, p.exitValue());
    }
    finally
    {
      p.destroyForcibly();
    }
  }

  // run by exitEndsTheProgram in a program of its own: starts DorvaTix and chooses File > Exit
  public static void main(String[] args) throws Exception
  {
    DorvaTix f = start();
    onEdt(() -> item(f.getJMenuBar(), "Exit").doClick());
  }

  private File series() throws Exception
  {
    File dir = tmp.newFolder("Series", "Vol01");
    page(dir, "c.jpg", 100, 300);
    page(dir, "a.jpg", 100, 100);
    page(dir, "b.JPG", 100, 200);
    return dir;
  }

  private static void page(File dir, String name, int width, int height) throws Exception
  {
    // The text after the first dot is the ImageIO format name. "JPG" is accepted like "jpg".
    String type = name.substring(name.indexOf('.')+1);
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), type, new File(dir, name));
  }

  private static DorvaTix start() throws Exception
  {
    DorvaTix.main(new String[0]);
    DorvaTix[] started = new DorvaTix[1];
    // Runs after the work main queued, so the frame is showing. Returns null if none is.
    onEdt(() ->
    {
      for (Frame f : Frame.getFrames())
        if (f instanceof DorvaTix && f.isShowing())
          started[0] = (DorvaTix) f;
    });
    return started[0];
  }

  private static void open(DorvaTix f, File dir) throws Exception
  {
    click(item(f.getJMenuBar(), "open directory"));
    choose(dir);
    onEdt(() -> {});
  }

  private static void choose(File file) throws Exception
  {
    JDialog d = waitFor(DorvaTixTest::showingDialog);
    JFileChooser fc = find(d, JFileChooser.class);
    onEdt(() ->
    {
      fc.setSelectedFile(file);
      fc.approveSelection();
    });
    // Returns only once the chooser has closed.
    waitFor(() -> d.isShowing() ? null : d);
  }

  // waits for a message or input dialog, types the text if any, presses OK and returns the message
  private static String answer(String text) throws Exception
  {
    JDialog d = waitFor(DorvaTixTest::showingDialog);
    JOptionPane pane = find(d, JOptionPane.class);
    onEdt(() ->
    {
      if (text != null)
        find(pane, JTextField.class).setText(text);
      // Presses the first button in the pane, which must be OK.
      find(pane, JButton.class).doClick();
    });
    waitFor(() -> d.isShowing() ? null : d);
    // Lets the application react to the answer before the test checks it.
    onEdt(() -> {});
    return pane.getMessage().toString();
  }

  private static void popup(DorvaTix f, String name) throws Exception
  {
    onEdt(() -> f.pagepane.dispatchEvent(new MouseEvent(f.pagepane, MouseEvent.MOUSE_PRESSED,
      System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3)));
    // The right press opened the popup, so it heads the selected path. It is hidden before the
    // item is clicked.
    JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    onEdt(() -> popup.setVisible(false));
    click(item(popup, name));
    onEdt(() -> {});
  }

  private static String currentPage(DorvaTix f)
  {
    return ((JMenu) item(f.getJMenuBar(), " Current Page")).getItem(0).getText();
  }

  private static BufferedImage shown(DorvaTix f)
  {
    return (BufferedImage) ((ImageIcon) f.pagepane.label.getIcon()).getImage();
  }

  private static void click(JMenuItem item)
  {
    // invokeLater rather than a direct call: an action that opens a modal dialog would otherwise
    // block the test thread that has to answer it.
    EventQueue.invokeLater(item::doClick);
  }

  private static JMenuItem item(MenuElement menu, String text)
  {
    // Depth-first, returning the first item whose text matches exactly, or null.
    for (MenuElement e : menu.getSubElements())
    {
      if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
        return (JMenuItem) e;
      JMenuItem found = item(e, text);
      if (found != null)
        return found;
    }
    return null;
  }

  private static JDialog showingDialog()
  {
    for (Window w : Window.getWindows())
      if (w instanceof JDialog && w.isShowing())
        return (JDialog) w;
    return null;
  }

  private static <T> T find(Container c, Class<T> type)
  {
    for (Component child : c.getComponents())
    {
      T found = type.isInstance(child) ? type.cast(child) : find((Container) child, type);
      if (found != null)
        return found;
    }
    return null;
  }

  private static void onEdt(Runnable r) throws Exception
  {
    EventQueue.invokeAndWait(r);
  }

  /**
   * Polls up to 200 times, 50 ms apart, about 10 seconds in all.
   */
  private static <T> T waitFor(Callable<T> check) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      T found = check.call();
      if (found != null)
        return found;
      Thread.sleep(50);
    }
    throw new AssertionError("timed out");
  }
}
