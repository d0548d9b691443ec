package com.zenvovex.jrservlet.servlet;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Holds one filled report with the URL it was made for. The creation time recorded here is what
 * isUsing compares against.
 */
class OutputData {

    private String _Url;
    private JasperPrint _JasperPrint;
    private long _InsTime;
    
   public OutputData(String url,JasperPrint jp){
      _Url = url;
      _JasperPrint = jp;
      _InsTime = System.currentTimeMillis();
   }
   
   // True if the stored report belongs to this URL and is less than two seconds old
   public boolean isUsing(String url){
      if(url.equals(_Url)){
         if(System.currentTimeMillis() - _InsTime <2000){
            return true;
         }else{
            return false;
         }
      }else{
         return false;
      }
   }
   public JasperPrint getJasperPrint(){
      return _JasperPrint;
   }

}
