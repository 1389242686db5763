/*
 * Renderer built with argument 2 that hands back its public icon, which stays null until assigned.
 */
import javax.microedition.lcdui.Image;

public final class IconButton extends Renderer {
    public Image icon;

    public IconButton() {
        super(2);
    }

    public final Image getImage() {
        return icon;
    }
}
