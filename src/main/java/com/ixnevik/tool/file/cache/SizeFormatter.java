/*
 * Turns a byte count into text with two decimals and a B, KB, MB or GB unit, chosen by 1024-based
 * thresholds.
 */
package com.ixnevik.tool.file.cache;

import java.text.DecimalFormat;

public class SizeFormatter {

    public String formatSize(long size){
        String sizeText="";
        // For example, 1536 is under 1024*1024, so 1536/1024 = 1.5 prints as 1.50KB; -1 falls into
        // the byte branch and prints as -1.00B.
        String modle="#.00";
        DecimalFormat formatter=new DecimalFormat(modle);
        String b="B";
        String kb="KB";
        String mb="MB";
        String g="GB";
        if(size!=0){
            if(size<1024){
                sizeText = formatter.format((double)size) +b;
            }else if(size<1024*1024){
                double sd=size/1024.0;
                sizeText=formatter.format(sd)+kb;
            }else if(size<1024*1024*1024){
                double sd=size/(1024.0*1024);
                sizeText=formatter.format(sd)+mb;
            }else{
                double sd=size/(1024.0*1024*1024);
                sizeText=formatter.format(sd)+g;
            }
        }else{
            // Zero is shown with the MB unit, not as bytes.
            sizeText="0"+mb;
        }
        return sizeText;
    }

}
