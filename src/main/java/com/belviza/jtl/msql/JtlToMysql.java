/*
 * Reads a JMeter-style CSV results file, turns each data row into an HttpSample and feeds them
 * into a PerformanceReport, then writes the totals to MySQL through DBHelper. main drives the
 * whole sequence, and readHeader must run first so that the column indexes are set before
 * getSample splits the later rows. After parsing, main updates the case row, inserts one overall
 * summary row with flag_id 0, and looks up that row's id to use as the batch flag_id. It then
 * inserts one row per label tagged with that flag_id and stamps the summary row with the batch
 * start and end times. Each database step opens its own DBHelper and only prints a SQLException,
 * so the later steps still run after an earlier one fails.
 */
package com.belviza.jtl.msql;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An instance holds only the column layout of one file, and main builds one parser per run, so the
 * indexes always match the header that was read.
 */
public class JtlToMysql {
	

	    /** CSV file delimiter. */
	    private String delimeter = ",";

	    /** Index for timestamp column. */
	    private int timestampIdx = -1;

	    /** Index for elapsed time column. */
	    private int elapsedIdx = -1;

	    /** Index for http response code column. */
	    private int responseCodeIdx = -1;

	    /** Index for succesful status column. */
	    private int successIdx = -1;

	    /** Index of the label. */
	    private int labelIdx = -1;

	    /**
	     * Index of the URL column; unlike the required columns it may stay -1, and getSample then
	     * stores "No URL".
	     */
	    private int uriIdx = -1;

	    /**
	     * 读取jtl文件并解析到mysql中并计算样本值
	     * 
	     */
	public static void main(String[] args) throws IOException {
		// The first argument is the results file and the second the at_jmeter_case id; each falls
		// back to a built-in default when absent.
		String file=args.length>0 ? args[0] : "/Users/tester/Downloads/Performance_ETLV2_CreateEvent_V1.jtl";
		String caseID = args.length>1 ? args[1] : "16";
		
		JtlToMysql parser = new JtlToMysql();
		PerformanceReport report = new PerformanceReport();		
		
	    BufferedReader reader = new BufferedReader(new FileReader(file));
	    
	    DBHelper db=null;//链接数据库对象
	    
	    // Starts at 0, which is also the marker of the overall summary row; if the lookup in step
	    // 3 fails it stays 0, and the label rows then carry the summary's marker.
	    int flag_id=0; //不同批次jtl
	    // Set from the report's overall start on the first label insert and kept after that;
	    // end_date is reassigned on every label, but always from the same report end.
	    String start_date=""; //jtl开始时间
	    String end_date="";//jtl结束时间
	    try{
            parser.readHeader(reader);
	        for (String line = reader.readLine(); line != null; line = reader.readLine()) {     	    	         	           
	           HttpSample sample = parser.getSample(line);	           
	           // Rows that lack a needed field come back null and are left out of every total.
	           if(sample==null){continue;
	           }
	           report.addSample(sample,"Success");	       
	        }	 

	        
	    }catch (ParseException e){
	        System.out.println(e);
	        e.printStackTrace();
	    }finally{
	        if(reader != null){
	            reader.close();
	        }
	    }    	    
	    
	    Map<String, LabelReport> lables= report.getLabelReport();//获取每个label值
	    
	    //1.更新当前状态
	    //活动状态更新为完成
	    String reportName = file.substring(file.lastIndexOf("/")+1, file.lastIndexOf("."));
	    System.out.println("reportName:" + reportName);
	    // All six values are bound as strings, while the case id is written into the SQL text
	    // itself.
	    String sql ="update at_jmeter_case set status=?,samples=?,throughput=?,average=?,error=?,duration=?  where id='" + caseID + "'";
	    System.out.println(sql);
	    try {
	        db = new DBHelper(sql);		        
	        db.pst.setString(1,"FINISH");
	        db.pst.setString(2,String.valueOf(report.getTotal()));//样本数
	        // Throughput in samples per second, e.g. 500 samples over a 250000 ms run gives
	        // 500/250000*1000 = 2.0.
	        db.pst.setString(3,String.valueOf(report.getRunTime()==0 ? 0 : (double)report.getTotal()/report.getRunTime()*1000));//吞吐量个 样本总数/持续时间(毫秒）, 0 without a time span
	        db.pst.setString(4,String.valueOf(report.getAverage()));//平均时间
	        db.pst.setString(5,String.valueOf(report.errorPercent()*100));//错误率
	        // Stored as the run time in seconds, e.g. 250000 ms becomes 250.
	        db.pst.setString(6,String.valueOf(report.getRunTime()/1000));
	        db.pst.executeUpdate();		        
	        db.close();		        
	    }catch (SQLException e){
	        System.out.println(e);
	        e.printStackTrace();
	    }	    	
	    
	    //2.结果表插入结果
	    //2.1 jtl表结果的汇总 
	    sql ="insert into at_jmeter_summer_result(lable,samples,average,median,per_line_90, per_line_95,per_line_99, min,max,error_per,TPS, duration, flag_id) values(?,?,?, ?,?,?, ?,?,?, ?,?,?, ?)";

	    try {		    	
System.out.println("lableName:" + reportName.trim() + " samples:"+ report.getTotal()+ " average:" 
        + report.getAverage()+ "min:"+ report.getMin() +" max:"+ report.getMax() +" error:"+report.errorPercent()*100+"TPS:"+ (report.getRunTime()==0 ? 0 : (long)((double)report.getTotal()/report.getRunTime()*1000)) +" duration:"+(long)(report.getRunTime()/1000));		        	
	        // The overall summary row always gets flag_id 0, which is how step 3 finds it again.
	        db = new DBHelper(sql); 
	        db.pst.setString(1,getUTF(reportName.trim()));//label名称		
	        db.pst.setLong(2,report.getTotal());//样本数
	        db.pst.setLong(3,report.getAverage());//平均时间
	        db.pst.setLong(4,report.getMedian());//中位数
	        db.pst.setLong(5, report.get90Line());//90行
	        db.pst.setLong(6,report.get95line());//95行
	        db.pst.setLong(7,report.get99line());//99行
	        db.pst.setLong(8,report.getMin());//最小时间
	        db.pst.setLong(9,report.getMax());//最大时间
	        db.pst.setDouble(10,report.errorPercent()*100);//错误率	  
	        // Here throughput is cast to a whole number, e.g. 2.9 per second is stored as 2, while
	        // step 1 stored the unrounded double as text.
	        db.pst.setLong(11,report.getRunTime()==0 ? 0 : (long)((double)report.getTotal()/report.getRunTime()*1000)); //吞吐量个 样本总数/持续时间(毫秒）
	        db.pst.setLong(12,(long)(report.getRunTime()/1000)); //持续时间
	        db.pst.setInt(13,0); //标记ID
	        db.pst.executeUpdate();		        
	        db.close();		        
	    }catch (SQLException e){
	        System.out.println(e);
	        e.printStackTrace();
	    }
	    
	  //3.获取一个批次的flag_id
	    sql ="select max(id) from at_jmeter_summer_result where flag_id=0 and per_line_95=" + report.get95line();
	    System.out.println(sql);
	    try {        
	        db = new DBHelper(sql);				       
	        ResultSet rs = db.pst.executeQuery();
	        rs.next();	
	        try {
	        	// When nothing matches, max(id) is null and parseInt throws; the empty catch keeps
	        	// flag_id at 0.
	        	flag_id=	Integer.parseInt(rs.getString(1));
	        }catch(Exception e) {		        	
	        }	       
	        db.close();
	    }catch (SQLException e){
	        System.out.println(e);
	        e.printStackTrace();
	    }
	    
	  //4.2 label表结果的汇总 
	    for(String key:lables.keySet()) {
		    LabelReport lable=lables.get(key);
		    
		    List<Sample> sample=lable.getSamples();//获取样本
		    
			long CountTime=0; //总时长							    
		    for(Sample s:sample) {
		    	CountTime=CountTime+ s.duration; //样本的持续执行时间
		    }
		    // 以最早与最晚样本的时间差作为总时长
		    CountTime=lable.getRunTime();
		    // Samples per millisecond, 0 without a time span; it is multiplied by 1000 below to give
		    // samples per second.
		    double tps = CountTime==0 ? 0 : (double)lable.size()/CountTime;
		    
		    // Unlike the summary insert, label rows also carry their own start and end times.
		    sql ="insert into at_jmeter_summer_result(lable,samples,average,median,per_line_90, per_line_95,per_line_99, min,max,error_per,TPS, duration, flag_id, create_date, end_date) values(?,?,?, ?,?,?, ?,?,?, ?,?,?, ?,?,?)";
		    System.out.println(sql);
		    try {		    	
		        db = new DBHelper(sql);        
		        System.out.println("lableName:" + lable.getLabel() + " samples:"+ lable.size() + " average:" 
		        + lable.getAverage() + "min:"+ lable.getMin() +" max:"+ lable.getMax() +" error:"+lable.errorPercent()*100+"TPS:"+ tps*1000 +" duration:"+(long)(CountTime/1000));
		        db.pst.setString(1,getUTF(lable.getLabel().trim()));//label名称			        
		        db.pst.setLong(2,lable.size());//样本数
		        db.pst.setLong(3,lable.getAverage());//平均时间
		        db.pst.setLong(4,lable.getMedian());//中位数
		        db.pst.setLong(5, lable.get90Line());//90行
		        db.pst.setLong(6,lable.get95line());//95行
		        db.pst.setLong(7,lable.get99line());//99行
		        db.pst.setLong(8,lable.getMin());//最小时间
		        db.pst.setLong(9,lable.getMax());//最大时间
		        db.pst.setDouble(10,lable.errorPercent()*100);//错误率	  
		        // tps is samples per millisecond, so 120 samples over 60000 ms gives 0.002, stored
		        // as 2.0 per second.
		        db.pst.setDouble(11,tps*1000); //吞吐量个 样本总数/持续时间(毫秒）
		        db.pst.setLong(12,(long)(CountTime/1000)); //持续时间
		        db.pst.setInt(13, flag_id);//标记ID job and time
		        
		        
				// 指定格式
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.ENGLISH);					
				// The batch's start_date and end_date are its earliest and latest samples.
				if(start_date.equals("")) {
					start_date=format.format(report.getStart());
				}
				end_date= format.format(report.getEnd());
		        // The label's own earliest and latest samples, formatted to the second.
		        db.pst.setString(14, format.format(lable.getStart()));//开始时间
		        db.pst.setString(15, format.format(lable.getEnd()));//结束时间
		        
		        db.pst.executeUpdate();
		        
		        db.close();		        
		    }catch (SQLException e){
		        System.out.println(e);
		        e.printStackTrace();
		    }	    
		   //5.更新执行时间
		    sql ="update at_jmeter_summer_result set create_date='"+start_date +"', end_date ='" + end_date + "' where id=" + flag_id;
			 // Runs once per label and rewrites the summary row whose id is flag_id with the same
			 // batch start and end each time; with no labels it never runs.
			 System.out.println(sql);
		    try {		    	
		        db = new DBHelper(sql);								        
		        db.pst.executeUpdate();			        
		        db.close();		        
		    }catch (SQLException e){
		        System.out.println(e);
		        e.printStackTrace();
		    }
		    
	    }	
         
	}

	 	    
	    
	    /**
	     * Read the CSV header and sets corresponding indexes.
	     *
	     * @param reader
	     *            CSV file reader.
	     * @throws IOException 
	     */
	    public void readHeader(BufferedReader reader) throws IOException {
	        // Only the first line is treated as the header, and names are matched exactly and
	        // case-sensitively.
	        String line = reader.readLine();
	        // The header is split on a plain comma, while data rows are split with the quote-aware
	        // pattern in getSample.
	        String[] fields = line.split(delimeter);
	        for (int i = 0; i < fields.length; i++) {
    			String field = fields[i];
    			// A required column that is not found keeps index -1, so values[-1] throws
    			// ArrayIndexOutOfBoundsException for every row and each row is skipped.
    			if ("timeStamp".equals(field)) {
    				timestampIdx = i;
    			} else if ("elapsed".equals(field)) {
    				elapsedIdx = i;
    			} else if ("responseCode".equals(field)) {
    				responseCodeIdx = i;
    			} else if ("success".equals(field)) {
    				successIdx = i;
    			} else if ("label".equals(field)) {
    				labelIdx = i;
    			} else if ("URL".equals(field)) {
    				uriIdx = i;
    			}
    		}
	    }

	    /**
	     * Converts CSV file record into <code>HttpSample</code> object.
	     *
	     * @param line
	     * @return HttpSample object.
	     * @throws ParseException 
	     */
	    private HttpSample getSample(String line) throws ParseException{
	    	HttpSample sample = new HttpSample();
	       
	    	try {
	    		// Splits only at commas followed by an even number of quotes up to the end of the
	    		// line, so a,"b,c",d yields three fields.
	    		String commasNotInsideQuotes = ",(?=([^\"]*\"[^\"]*\")*[^\"]*$)";
	    		String[] values = line.split(commasNotInsideQuotes);
	    		
	    		// 指定格式
	    		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSS",
    					Locale.ENGLISH);
	    		// 格式化日期
	    		Long time= new Long(values[this.timestampIdx]);
	    		
	    		// Formats the epoch-millisecond timeStamp and parses it back with the same pattern
	    		// to get a Date in the default time zone.
	    		String d= format.format(time);		    	
	    		Date date = format.parse(d);//String转Date
	    		sample.setDate(date);
	    		sample.setDuration(Long.valueOf(values[this.elapsedIdx]));		        
	    		sample.setHttpCode(values[this.responseCodeIdx]);
	    		// Boolean.valueOf gives true only for "true" in any letter case; any other text
	    		// counts as a failed sample.
	    		sample.setSuccessful(Boolean.valueOf(values[this.successIdx]));
	    		sample.setName(values[this.labelIdx]);
	    		if (this.uriIdx != -1) {
	    			sample.setUri(values[this.uriIdx]);
	    		} else {
	    			sample.setUri("No URL");		            
	    		}
	    		return sample;
	    	}catch(ArrayIndexOutOfBoundsException ex)
	    	{
	    		ex.printStackTrace();
	    		// A null return tells main to skip the row rather than stop the run.
	    		return null;
	    	}
	    }
	    
	    
	    /**
	     * 字符串按utf-8编码; the reader has already decoded the file
	     * @param msg
	     * @return
	     */
	    public static String getUTF(String msg){
	    	String str;
	    	try{
	    		// A UTF-8 round trip keeps every character as the reader decoded it.
	    		str = new String(msg.getBytes("UTF-8"), "UTF-8");
	    	}catch(UnsupportedEncodingException e){
	    		e.printStackTrace();
	    		
	    		return "String Convert is Error";
	    	}
	    	return str;
	    }
	    
	
}
