/*
 * Exposes CPU and memory facts to scripts under the name "device.cpu". getObjectApiInfo builds a
 * static registry of the thirteen callable methods with their version strings on first use. The
 * memory methods run a shell that prints meminfo and parse its first one or two lines, returning 0
 * on any failure. The cpuinfo-backed methods share readCpuInfo, which scans /proc/cpuinfo for a
 * key and yields null when nothing is found. performance reads cpu0's maximum frequency from
 * sysfs.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.fenmevex.moml.core.framework.MOMLObject2;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLCpuDevice extends MOMLObject2 {
	public static final String CLASS_NAME = MOMLCpuDevice.class.getName();
	
	@Override
	public String getName() {
		return "device.cpu";
	}

	public MOMLCpuDevice(MOMLContext context) {
		super(context);
	}
	
	public static ObjectApiInfo objApiInfo = null;
	
	public static ObjectApiInfo getObjectApiInfo()
	{
		// The registry is built once and kept in the static field, so every later call and every
		// instance gets the same object.
		if( objApiInfo == null )
		{			
			objApiInfo =  ObjectApiInfo.createObjectApiInfo( "device.cpu", "1.1.1", "1.1.0", "", MOMLCpuDevice.class.getSuperclass());
			objApiInfo.registerMethod("totalMemory", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("freeMemory", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("useMemory", null, 0, "1.1.0", "1.1.0", "");
			objApiInfo.registerMethod("cpuABI", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("performance", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("cpuCount", null, 0, "1.1.1", "1.1.1", "");
			objApiInfo.registerMethod("processor", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("features", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("implementer", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("architecture", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("variant", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("part", null, 0, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerMethod("revision", null, 0, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}

	// first line of meminfo: total memory in kB
	public int totalMemory() {		
		int result;
		try {
			BufferedReader reader;
			String loc1 = null;
			String newString1[], newString2[];
			String[] args = { "/system/bin/sh", "-c", "cat proc/meminfo" };
			Process process = Runtime.getRuntime().exec(args);
			reader = new BufferedReader(new InputStreamReader(process
					.getInputStream()), 8192);
			loc1 = reader.readLine();
			newString1 = loc1.split(":");
			// Example: "MemTotal:  1024000 kB" splits on ":" into "MemTotal" and "  1024000 kB",
			// then on "kB" into "  1024000 " and the rest, and trimming leaves 1024000.
			newString2 = newString1[1].split("kB");
			result = Integer.parseInt(newString2[0].trim());
			reader.close();
			return result;
		} catch (Exception e) {
			// Any failure returns 0: exec errors, no output (readLine returns null and the split
			// throws), or an unexpected line format. A real zero cannot be told apart from a
			// failure.
			return 0;
		}		
	}

	// second line of meminfo: free memory in kB
	public int freeMemory() {
		int result;
		try {
			BufferedReader reader;
			String loc1 = null;
			String newString1[], newString2[];
			String[] args = { "/system/bin/sh", "-c", "cat proc/meminfo" };
			Process process = Runtime.getRuntime().exec(args);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
			loc1 = reader.readLine();
			newString1 = loc1.split(":");
			newString2 = newString1[1].split("kB");
			// The first line was parsed only to skip past it, and its pieces are overwritten here
			// by the second line's.
			loc1 = reader.readLine();
			newString1 = loc1.split(":");
			newString2 = newString1[1].split("kB");
			result = Integer.parseInt(newString2[0].trim());
			reader.close();
			return result;
		} catch (Exception e) {
			return 0;
		}
	}
	
	// total minus free memory in kB
	public int useMemory() {
		int result;
		try {
			BufferedReader reader;
			String loc1 = null;
			String newString1[], newString2[], newString3[];
			String mTotal = "", mFree = "";
			String[] args = { "/system/bin/sh", "-c", "cat proc/meminfo" };
			Process process = Runtime.getRuntime().exec(args);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
			loc1 = reader.readLine();
			newString1 = loc1.split(":");
			newString2 = newString1[1].split("kB");
			mTotal = newString2[0].trim();
			loc1 = reader.readLine();
			newString3 = loc1.split(":");
			newString1 = newString3[1].split("kB");
			mFree = newString1[0].trim();
			// Example: a total of 1024000 and a free amount of 256000 give 768000 kB. Both numbers
			// must parse, or the whole call returns 0.
			result = Integer.parseInt(mTotal) - Integer.parseInt(mFree);
			reader.close();
			return result;
		} catch (Exception e) {
			return 0;
		}
	}
	
	public String cpuABI() {
		return Build.CPU_ABI;
	}
	
	// value of the first /proc/cpuinfo line containing the given key
	private static String readCpuInfo(String str) {
		String result=null;
		try {
			if(new File("/proc/cpuinfo").exists()) {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")), 8192);
				String line;
				while((line=br.readLine())!=null) 
				{
					// This is a substring match on the whole line, and the first line that
					// contains the key wins.
					if(line.contains(str)){
						String[] data = line.split(":");
						// Only the text between the first and second colon is kept, trimmed.
						result = data[1].trim();
						break;
					}
				}
				br.close();
			}
		} catch(IOException e) {
			// Null is also the result when the file is absent or no line contains the key.
			return null;
		}
		
		return result;
	}
	
	// maximum frequency of cpu0 in kHz, 0 if unavailable
	private static int maxFrequency(){
		String result="";
		int nmu = 0;
		if(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")), 8192);
				result = br.readLine();
		        br.close();
		        // An empty file leaves 0, and any parse or read error is swallowed, which also
		        // leaves 0.
		        if(result!=null)
					nmu=Integer.parseInt(result);
			} catch (Exception e) {}
		}
		return nmu;
	}

	public String processor() {
			return readCpuInfo("Processor");
	}
	
	// maximum frequency in MHz, rounded down to hundreds
	public int performance() {
		int result=0;
		// Example: 1512000 kHz becomes 1512 MHz, and integer division then multiplication turns
		// that into 1500. An unavailable frequency gives 0.
		result = maxFrequency()/1000;
		result=result/100*100;
		return result;
	}
	
	public int cpuCount() {
		// Asks the Java runtime rather than reading /proc/cpuinfo.
		return Runtime.getRuntime().availableProcessors();
	}
	
	public String features() {
		return readCpuInfo("Features");
	}
	
	public String implementer() {
		return readCpuInfo("CPU implementer");
	}
	
	public String architecture() {
		return readCpuInfo("CPU architecture");
	}
	
	public String variant() {
		return readCpuInfo("CPU variant");
	}
	
	public String part() {
		return readCpuInfo("CPU part");
	}
	
	public String revision() {
		return readCpuInfo("CPU revision");
	}
}
