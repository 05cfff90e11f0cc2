package frame.http2;

import cn.pelderix.meetoftuhao.StringDecoder;

import org.apache.commons.httpclient.methods.multipart.Part;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PartList {

    private ArrayList<Part> parts = new ArrayList<Part>();

    /**
     * Adds a file to be uploaded as multipart.
     *
     * @param key
     *            key of the param
     * @param file
     *            the file
     * @throws FileNotFoundException
     */
    public void addFile(String key, File file) throws FileNotFoundException {
        FilePart part = new FilePart(key, file, StringDecoder.decode(""));
        parts.add(part);
    }

    public List<Part> getParts() {
        return parts;
    }

    public static Part createPart(String key, File file, String charset)
            throws FileNotFoundException {
        return new FilePart(key, file, charset);
    }
}
