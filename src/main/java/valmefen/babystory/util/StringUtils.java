/*
 * String helpers for display: a minutes:seconds duration, HTML tag stripping used by the song-list
 * parser, numbered-placeholder templates and readable file sizes.
 */
package valmefen.babystory.util;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	public static String formatDuration(int timeinSeconds)
	{
		String time="";
		// For example, 125 seconds gives 2 minutes and 5 seconds, shown as "2:05"; minutes are not
		// padded and never roll into hours, so 3600 shows "60:00".
		int minutes=timeinSeconds/60;		
		time+=minutes+":";
		
		int seconds=timeinSeconds%60;
		String timeseconds=seconds<10?"0"+seconds:seconds+"";		
		time+=timeseconds;
			
		return time;	
	}
	
	
	public static String stripHtml(String content){
		// The lazy match removes each tag on its own; &nbsp; becomes a space before the trim.
		return content.replaceAll("<.*?>", "").replace("&nbsp;", " ").trim();
	}
	
	   /**
	    * String format util.
	    * 使用方式: formatTemplate("{0}.test.{1}","1","2") 则返回:1.test.2
	    */
	   public static String formatTemplate(String template, Object... replacement) {

	      if (template == null || "".equals(template)) {
	         return "";
	      }
	      int length = replacement.length;
	      if (length == 0) {
	         return template;
	      }

	      Pattern p = Pattern.compile("\\{(\\d+)\\}");
	      Matcher m = p.matcher(template);
	      // Each token is replaced everywhere the first time it is seen, so a repeated {0} finds
	      // nothing left later. An index past the arguments, such as {2} with two values, stays as
	      // written. With "{1}-{0}" and the values a and b, the result is b-a.
	      while (m.find()) {
	         int index = Integer.parseInt(m.group(1));
	         if (index < length) {
	            template = template.replace(m.group(), replacement[index].toString());
	         }
	      }
	      return template;
	   }
	   
	   /**
	    * the format: #.##unit
	    * @param size size in byte
	    * @return format file size,for example 10.00KB,1.20MB...
	    */
	   public static String formatFileSize(int size){
		   String sizeLabel="";
			
			// Each step divides by 1024 and stops at the first unit whose value is below 1: 1536
			// gives kb 1.5, printed as "1.50KB", while 500 gives "500Byte(s)".
			double kb=size/1024.0;
			if(kb<1)
			{
				sizeLabel=size+"Byte(s)";
			}
			else
			{
				double mb=kb/1024;
				if(mb<1)
				{
					// Going through Double.toString gives the decimal as it prints, so half-up
					// rounding works on that text rather than on the binary value.
					BigDecimal bd = new BigDecimal(Double.toString(kb));
					bd=bd.setScale(2, BigDecimal.ROUND_HALF_UP);
					sizeLabel=bd.toPlainString()+"KB";
				}else{
					double gb=mb/1024;
					if(gb<1)
					{
						BigDecimal bd = new BigDecimal(Double.toString(mb));
						bd=bd.setScale(2, BigDecimal.ROUND_HALF_UP);
						sizeLabel=bd.toPlainString()+"MB";
					}else
					{
						double tb=gb/1024;
						if(tb<1)
						{
							BigDecimal bd = new BigDecimal(Double.toString(gb));
							bd=bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							sizeLabel=bd.toPlainString()+"GB";
						}else{
							BigDecimal bd = new BigDecimal(tb);
							bd=bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							sizeLabel=bd.toPlainString()+"TB";
						}
					}
				}				
			}
			return sizeLabel;
	   }
}
