package com.dalratec.utils;

import android.media.AmrInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PcmEncoder {
	static byte[] tmpbuff = new byte[4096];

	public static void pcm2Amr(RingBuffer ringBuffer, String destfile) throws Exception {
		byte[] pcmdata = ringBuffer.get(ringBuffer.size());
		InputStream bais = new ByteArrayInputStream(pcmdata);
		try (AmrInputStream ais = new AmrInputStream(bais);
				FileOutputStream os = new FileOutputStream(destfile)) {
			os.write('#');
			os.write('!');
			os.write('A');
			os.write('M');
			os.write('R');
			os.write('\n');
			
			while(true){
				int r = ais.read(tmpbuff);
				if (r<0) break;
				os.write(tmpbuff, 0, r);
			}
		}
	}

    public static String pcm2AmrBase64(RingBuffer ringBuffer) throws Exception {
        byte[] pcmdata = ringBuffer.get(ringBuffer.size());
        InputStream bais = new ByteArrayInputStream(pcmdata);
        AmrInputStream ais = new AmrInputStream(bais);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write('#');
        os.write('!');
        os.write('A');
        os.write('M');
        os.write('R');
        os.write('\n');

        while(true){
            int r = ais.read(tmpbuff);
            if (r<0) break;
            os.write(tmpbuff, 0, r);
        }
        ais.close();


        os.close();


      return android.util.Base64.encodeToString(os.toByteArray(), android.util.Base64.DEFAULT);

    }


}
