/*
 * Gives MOML scripts facts about the processor and memory, published as "device.cpu". The three
 * memory methods each start a shell that prints meminfo and parse the kB figure from its first one
 * or two lines. The string methods all go through getCpuInfoValue, which scans /proc/cpuinfo for a
 * key. performance reads the sysfs maximum frequency of the first core. The only shared state is
 * the static API descriptor, which is built lazily by getObjectApiInfo.
 */
package org.fenmevex.moml.framework.pub.object.device;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLCpuDevice extends BaseObject {
	public static final String CLASS_NAME = MOMLCpuDevice.class.getName();
	@Override
	public String getDefaultName() {
		return "device.cpu";
	}

	/**
	 * Built once on first request and then reused; it stays null until getObjectApiInfo runs.
	 */
	public static ObjectApiInfo objApiInfo;
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo (
					"device.cpu", "1.1.1", "1.1.0", "",
					MOMLCpuDevice.class.getSuperclass());
			// The third argument is 0 for every entry, matching the fact that none of these
			// methods takes a parameter.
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

	public MOMLCpuDevice(MOMLContext momlContext) {
		super(momlContext);
	}

	/**
	 * @moml.api
	 * param(totalMemory, T,integer, , , cpu device가 가진 전체 메모리)
	 * ret(T,integer, , )
	 * sample(
	 *   log(totalMemory());
	 * )
	 */
	public int totalMemory() {
		// Stays 0 whenever anything fails, such as exec, a missing line, a missing colon or a
		// non-numeric value, because the empty catch swallows it.
		int m = 0;
		Process p = null;
		BufferedReader bufReader = null;
		try {
			String[] cmdLine = {"/system/bin/sh", "-c", "cat proc/meminfo" };
			p = Runtime.getRuntime().exec(cmdLine);
			bufReader = new BufferedReader(new InputStreamReader(p.getInputStream()), 8*1024);
			String line = bufReader.readLine();
			// Example: a first line "MemTotal:  2048000 kB" becomes " 2048000 kB" after the colon
			// split, then "2048000" after splitting on kB and trimming, giving 2048000.
			line = line.split(":")[1];
			line = line.split("kB")[0].trim();
			m = Integer.parseInt(line);
			bufReader.close();
		} catch (Exception e) {
		} finally {
			// Runs even on failure, so the shell process is destroyed and the stream closed on
			// every path; closing the reader a second time after the close in the try has no
			// further effect.
			releaseProcess(p, bufReader);
		}
		return m;
	}

	/**
	 * Either argument may be null when exec or the reader construction failed before it was
	 * assigned.
	 */
	private static void releaseProcess(Process p, BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {}
		}
		if (p != null) {
			p.destroy();
		}
	}

	/**
	 * @moml.api
	 * param(freeMemory, T,integer, , , cpu device가 가진 가용한 메모리)
	 * ret(T,integer, , )
	 * sample(
	 *   log(freeMemory());
	 * )
	 */
	public int freeMemory() {
		int m = 0;
		Process p = null;
		BufferedReader bufReader = null;
		try {
			String[] cmdLine = {"/system/bin/sh", "-c", "cat proc/meminfo" };
			p = Runtime.getRuntime().exec(cmdLine);
			bufReader = new BufferedReader(new InputStreamReader(p.getInputStream()), 8*1024);
			// the first line (total) is skipped, the second one holds the free memory
			String line = bufReader.readLine();
			// The first line's value is parsed but then discarded, so only the line that follows
			// feeds the result.
			line = line.split(":")[1];
			line = line.split("kB")[0];
			line = bufReader.readLine();
			line = line.split(":")[1];
			line = line.split("kB")[0].trim();
			m = Integer.parseInt(line);
			bufReader.close();
		} catch (Exception e) {
		} finally {
			releaseProcess(p, bufReader);
		}
		return m;
	}

	/**
	 * @moml.api
	 * param(useMemory, T,integer, , , cpu device가 사용중인 메모리)
	 * ret(T,integer, , )
	 * sample(
	 *   log(useMemory());
	 * )
	 */
	public int useMemory() {
		int m = 0;
		Process p = null;
		BufferedReader bufReader = null;
		try {
			String[] cmdLine = {"/system/bin/sh", "-c", "cat proc/meminfo" };
			p = Runtime.getRuntime().exec(cmdLine);
			bufReader = new BufferedReader(new InputStreamReader(p.getInputStream()), 8*1024);
			String line = bufReader.readLine();
			line = line.split(":")[1];
			String totText = line.split("kB")[0].trim();
			line = bufReader.readLine();
			line = line.split(":")[1];
			String freeText = line.split("kB")[0].trim();
			// Subtracts the second meminfo figure from the first: 2048000 minus 512000 gives
			// 1536000. Either parse failing leaves the result at 0.
			m = Integer.parseInt(totText) - Integer.parseInt(freeText);
			bufReader.close();
		} catch (Exception e) {
		} finally {
			releaseProcess(p, bufReader);
		}
		return m;
	}

	/**
	 * @moml.api
	 * param(cpuABI, T,string, , , cpu ABI)
	 * ret(T,string, , )
	 * sample(
	 *   log(cpuABI());
	 * )
	 */
	public String cpuABI() {
		return Build.CPU_ABI;
	}

	/**
	 * Returns the text after the first colon of the first line that contains key anywhere,
	 * case-sensitively. It returns null when the file is absent, no line matches, or reading
	 * fails.
	 */
	private static String getCpuInfoValue(String key) {
		String value = null;
		String cpu = "/proc/cpuinfo";
		BufferedReader reader = null;
		try {
			File file = new File(cpu);
			if (file.exists()) {
				reader = new BufferedReader(new FileReader(new File(cpu)), 8*1024);
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.contains(key)) {
						// The limit of 2 keeps any further colons in the value: "Features : a:b"
						// yields "a:b" after trimming.
						line = line.split(":", 2)[1];
						value = line.trim();
						break;
					}
				}
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
		return value;
	}

	/**
	 * Gives 0 if the file is missing, empty or not an integer; only cpu0 is consulted.
	 */
	private static int getMaxCpuFrequency() {
		int result = 0;
		String cpu = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		File file = new File(cpu);
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(new File(cpu)), 8*1024);
				String line = reader.readLine();
				reader.close();
				if (line != null) {
					result = Integer.parseInt(line);
				}
			} catch (Exception e) {}
		}
		return result;
	}

	/**
	 * @moml.api
	 * param(processor, T,string, , , processor)
	 * ret(T,string, , )
	 * sample(
	 *   log(processor());
	 * )
	 */
	public String processor() {
		return getCpuInfoValue("Processor");
	}

	/**
	 * @moml.api
	 * param(performance, T,integer, , , cpu device의 성능)
	 * ret(T,integer, , )
	 * sample(
	 *   log(performance());
	 * )
	 */
	public int performance() {
		int ghz = getMaxCpuFrequency();
		// The file value is in kHz, and integer division truncates to whole hundreds of MHz:
		// 1512000 / 1000 = 1512, / 100 = 15, * 100 = 1500.
		ghz = ghz/1000/100*100; //MHz
		return ghz;
	}

	/**
	 * @moml.api
	 * param(cpuCount, T,integer, , 1.1.1, cpu 개수)
	 * ret(T,integer, , )
	 * sample(
	 *   log(cpuCount());
	 * )
	 */
	public int cpuCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * @moml.api
	 * param(features, T,string, , , features)
	 * ret(T,string, , )
	 * sample(
	 *   log(features());
	 * )
	 */
	public String features() {
		return getCpuInfoValue("Features");
	}

	/**
	 * @moml.api
	 * param(implementer, T,string, , , implementer)
	 * ret(T,string, , )
	 * sample(
	 *   log(implementer());
	 * )
	 */
	public String implementer() {
		return getCpuInfoValue("CPU implementer");
	}

	/**
	 * @moml.api
	 * param(architecture, T,string, , , architecture)
	 * ret(T,string, , )
	 * sample(
	 *   log(architecture());
	 * )
	 */
	public String architecture() {
		return getCpuInfoValue("CPU architecture");
	}

	/**
	 * @moml.api
	 * param(variant, T,string, , , variant)
	 * ret(T,string, , )
	 * sample(
	 *   log(variant());
	 * )
	 */
	public String variant() {
		return getCpuInfoValue("CPU variant");
	}

	/**
	 * @moml.api
	 * param(part, T,string, , , part)
	 * ret(T,string, , )
	 * sample(
	 *   log(part());
	 * )
	 */
	public String part() {
		return getCpuInfoValue("CPU part");
	}

	/**
	 * @moml.api
	 * param(revision, T,string, , , revision)
	 * ret(T,string, , )
	 * sample(
	 *   log(revision());
	 * )
	 */
	public String revision() {
		return getCpuInfoValue("CPU revision");
	}
}
