/*
 * Shows one image in a label centred by a grid-bag layout, loading it from disk and scaling it to
 * a size the caller sets. While startup is true, the image is stretched straight to the stored
 * width and height. Otherwise it is enlarged, softened with a box blur, and scaled to fit either
 * the width or the height with its aspect ratio kept.
 */
package dorvatix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ImagePage extends JPanel 
{
  private static final long serialVersionUID = 1L;
  Image img;
  BufferedImage bimg;
  JLabel label;
  public boolean startup= true;
  private boolean widthwise = true;
  public ImagePage() 
  {
    ImageIcon i = new ImageIcon("");
    label = new JLabel("",i,JLabel.CENTER);
    GridBagLayout gbag = new GridBagLayout();
    GridBagConstraints g = new GridBagConstraints();
    setLayout(gbag);
    g.fill=GridBagConstraints.BOTH;
    gbag.setConstraints(label, g);
    add(label);
  }

  /**
   * A file that ImageIO cannot read, or one it returns null for, shows a dialog and leaves the
   * previous icon in place.
   */
  public void setImage(String imgfile)
  {
    File file = new File(imgfile);
    try
    {
      img=ImageIO.read(file);
      if(img==null)
        throw new Exception();
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(this,"not able to load image");
      return;
    }
    if(!startup)
    {
      this.updatePaint();
      ImageIcon i = new ImageIcon(bimg);
      label.setIcon(i);
    }
    else
    {
      // Ignores the aspect ratio, so a 3000x2000 image with the default 50x50 size is squashed to
      // a square.
      bimg= resize(img, width,height);
      ImageIcon i = new ImageIcon(bimg);
      label.setIcon(i);
    }
  }

  private int width=50;
  private int height =50;
  private void updatePaint()
  {
      if(img !=null)
      {
        // Scaling to 1500 wide first means the 3x3 blur always acts on an image of that width. A
        // 3000x2000 image becomes 1500x1000, then with width 600 it ends at 600x400.
        int nwidth=1500;
        int nheight=getImgy(nwidth);
        bimg= resize(img, nwidth, nheight);
        bimg = blur(bimg);
        if(widthwise)
        {
          nwidth=width;
          nheight = getImgy(nwidth);
        }
        else
        {
          nheight = height;
          nwidth = getImgx(nheight);
        }

        bimg= resize(bimg, nwidth,nheight);
      }
  }

  public void setWidthWise()
  {
    widthwise=true;
  }

  public void setHeightWise()
  {
    widthwise=false;
  }

  public void setWidthHeight(int w, int h)
  {
    width=w;
    height=h;
  }

  private int getImgx(int y)
  {
    return img.getWidth(null)*y/img.getHeight(null);
  }
  
  private int getImgy(int x)
  {
    return img.getHeight(null)*x/img.getWidth(null);
  }

  private BufferedImage blur(BufferedImage bi)
  {
    float one  = 1f/9;
    int i =0;
    float[] elem = new float[9];
    while(i<9)
      elem[i++]=one;
    // Each of the nine weights is one ninth, so every pixel becomes the mean of its 3x3
    // neighbourhood.
    Kernel kernal = new Kernel(3,3,elem);
    ConvolveOp cop = new ConvolveOp(kernal);
    if(bi!=null)
      bi=cop.filter(bi,null);
    return bi;
  }

  private BufferedImage resize(BufferedImage img, int width, int height)
  {
    BufferedImage nimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    nimg.getGraphics().drawImage(img, 0, 0, width, height, null);
		return nimg;
  }
  
  private BufferedImage resize(Image img, int width, int height)
  {
    BufferedImage nimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    nimg.getGraphics().drawImage(img, 0, 0, width, height, null);
		return nimg;
  }
}
