/*
 * Collects the parts of a multimedia message in order: a fixed UTF-8 text part and image parts
 * read from bundled resources. Each part gets a content id from a running counter (id0, id1 and so
 * on). The order of addText and addImage calls is the order in which MmsSender attaches the parts.
 * The done and success flags are written by the sending thread and start as not done and
 * successful.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.wireless.messaging.MessagePart;

public final class MmsComposer {

    MainCanvas canvas = null;
    public boolean done; // 发送完成
    public boolean success; // 发送成功
    /**
     * Number for the next content id; it goes up by one with each added part.
     */
    private int partCounter; // 彩信部分的计数
    Vector parts; // 彩信部分（multipart）

    public MmsComposer(MainCanvas canvas) {
        this.canvas = canvas;
        done = false;
        success = true;
        partCounter = 0;
        parts = new Vector();
    }

    /**
     * 添加文本
     */
    public final void addText() {
        String contentType = "text/plain";
        String encoding = "UTF-8";
        String plainText = "小样儿的！我最近心烦、郁闷。用你来释放我的压力！哈哈哈…… 下图就是你被我折磨的惨状快看看吧！——咬牙切齿了吧？不服气就来《发泄吧》。《发泄吧》里还有很多的道具等着你来发泄您心中的压力、郁闷！";
        MessagePart textPart = null;

        try {
            byte[] textBytes = plainText.getBytes(encoding);

            textPart = new MessagePart(
                    textBytes,
                    0,
                    textBytes.length,
                    contentType,
                    "id" + partCounter,
                    "contentLocation",
                    encoding);
        } catch (Exception e) {
        }

        // Appended even when building the part threw, in which case the element is null; the
        // counter advances either way.
        parts.addElement(textPart);

        partCounter++;
        System.out.println("counter=" + partCounter + "text=" + plainText);
    }

    /**
     * 添加图像
     */
    public final void addImage(int imageNumber) {
        String contentType = "image/png";
        String fileName;

        // Image 3 is the only GIF; every other number maps to a PNG, e.g. 5 gives /mms/5.png.
        if (imageNumber == 3) {
            contentType = "image/gif";
            fileName = "/mms/3.gif";
        } else {
            fileName = "/mms/" + imageNumber + ".png";
        }

        MessagePart imagePart = null;
        InputStream imageStream = getClass().getResourceAsStream(fileName);
        byte[] imageBytes;

        try {
            // The whole resource is read to its end.
            ByteArrayOutputStream imageOut = new ByteArrayOutputStream();
            // Copies one byte at a time until read returns -1.
            for (int b = imageStream.read(); b >= 0; b = imageStream.read()) {
                imageOut.write(b);
            }
            imageStream.close();
            imageBytes = imageOut.toByteArray();

            // No encoding is given for the binary image data.
            imagePart = new MessagePart(
                    imageBytes,
                    0,
                    imageBytes.length,
                    contentType,
                    "id" + partCounter,
                    "contentLocation",
                    null);
        } catch (Exception e) {
        }

        parts.addElement(imagePart);

        partCounter++;
        System.out.println("counter=" + partCounter + "image=" + fileName);
    }
}
