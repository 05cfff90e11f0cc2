/*
 * Extends the httpclient multipart file part so a charset is kept in a field and set on the
 * superclass; an empty or null argument is replaced by a decoded fallback, and getCharSet returns
 * the field.
 */
package frame.http2;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;


import java.io.File;
import java.io.FileNotFoundException;

/**
 * 文件多块提供类
 */
public class FilePart extends org.apache.commons.httpclient.methods.multipart.FilePart {
    String charset = StringDecoder.decode("");

    public FilePart(String key, File partFile, String charset) throws FileNotFoundException {
        super(key, partFile);
        // fall back to the default charset when none is given
        if (TextUtils.isEmpty(charset)) {
            charset = StringDecoder.decode("");
        }
        this.charset = charset;
        setCharSet(this.charset);
    }

    @Override
    public String getCharSet() {
        return charset;
    }

}
