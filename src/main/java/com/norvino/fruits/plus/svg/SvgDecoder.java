package com.norvino.fruits.plus.svg;

import com.bumptech.glide.load.engine.s;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.g;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an SVG from a stream.
 */
public class SvgDecoder implements g<InputStream, SVG> {

    @Override
    public s<SVG> a(InputStream source, int width, int height, f options) throws IOException {
        try {
            SVG svg = SVG.a(source);
            return new com.bumptech.glide.load.resource.a_2 <>(svg);
        } catch (SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }

    @Override
    public boolean a(InputStream source, f options) {
        return true;
    }
}
