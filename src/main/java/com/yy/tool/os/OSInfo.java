package com.yy.tool.os;

import com.yy.log.Logger;
import com.yy.tool.os.struct.DiskSpeedStruct;
import com.yy.tool.os.struct.NetworkSpeedStruct;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.hardware.NetworkIF;
import oshi.software.os.OSFileStore;
import oshi.software.os.OperatingSystem;

/**
 * 操作系统信息
 *
 */
public class OSInfo {
	// Byte Format
	private static final long KIBI = 1024L;
	private static final long MEBI = KIBI * KIBI;
	private static final long GIBI = KIBI * MEBI;
	private static final long TEBI = KIBI * GIBI;
	private static final long PEBI = KIBI * TEBI;
	private static final long EXBI = KIBI * PEBI;

	private static SystemInfo si;
	private static HardwareAbstractionLayer hal;

	private static Timer diskTimer;
	private static List<List<DiskSpeedStruct>> diskSpeedsList = new ArrayList<>();

	private static Timer networkTimer;
	private static Map<String, List<NetworkSpeedStruct>> networkSpeedsMap = new HashMap<>();

	private static SystemInfo getSi() {
		if (si == null) {
			si = new SystemInfo();
		}
		return si;
	}

	private static HardwareAbstractionLayer getHal() {
		if (hal == null) {
			hal = getSi().getHardware();
		}
		return hal;
	}

	/**
	 * 系统
	 * 
	 * @return
	 */
	public static OperatingSystem getOs() {
		return getSi().getOperatingSystem();
	}

	public static String getOsName() {
		return getOs().toString();
	}

	/**
	 * CPU
	 * 
	 * @return
	 */
	public static CentralProcessor getCpu() {
		return getHal().getProcessor();
	}

	public static String getCpuName() {
		return getCpu().toString();
	}

	public static double getCpuPercent() {
		return getHal().getProcessor().getSystemCpuLoadBetweenTicks();
	}

	public static double[] getCpuPercents() {
		return getHal().getProcessor().getProcessorCpuLoadBetweenTicks();
	}

	/**
	 * 内存
	 * 
	 * @return
	 */
	public static GlobalMemory getMemory() {
		return getHal().getMemory();
	}

	public static long getMemorySize() {
		return getMemory().getTotal();
	}

	public static long getMemoryAvailable() {
		return getMemory().getAvailable();
	}

	public static long getMemoryUsed() {
		return getMemorySize() - getMemoryAvailable();
	}

	/**
	 * 磁盘
	 * 
	 * @return
	 */
	public static HWDiskStore[] getDisks() {
		return getHal().getDiskStores();
	}

	public static long[] getDiskSizes() {
		HWDiskStore[] store = getHal().getDiskStores();
		if (store != null) {
			int number;
			if ((number = store.length) > 0) {
				long[] size = new long[number];
				for (int i = 0; i < number; i++) {
					size[i] = store[i].getSize();
				}
				return size;
			}
		}
		return new long[0];
	}

	/**
	 * 磁盘读取的字节数
	 * 
	 * @return
	 */
	public static long[] getDiskReadBytes() {
		HWDiskStore[] store = getHal().getDiskStores();
		if (store != null) {
			int number;
			if ((number = store.length) > 0) {
				long[] size = new long[number];
				for (int i = 0; i < number; i++) {
					size[i] = store[i].getReadBytes();
				}
				return size;
			}
		}
		return new long[0];
	}

	/**
	 * 磁盘写入的字节数
	 * 
	 * @return
	 */
	public static long[] getDiskWriteBytes() {
		HWDiskStore[] store = getHal().getDiskStores();
		if (store != null) {
			int number;
			if ((number = store.length) > 0) {
				long[] size = new long[number];
				for (int i = 0; i < number; i++) {
					size[i] = store[i].getWriteBytes();
				}
				return size;
			}
		}
		return new long[0];
	}

	public static List<DiskSpeedStruct> getDiskSpeeds() {
		List<DiskSpeedStruct> speeds = new ArrayList<>();
		for (List<DiskSpeedStruct> list : diskSpeedsList) {
			if (list != null && list.size() > 0) {
				speeds.add(list.get(list.size() - 1));
			} else {
				speeds.add(null);
			}
		}
		return speeds;
	}

	public static DiskSpeedStruct getDiskSpeeds(String name) {
		List<DiskSpeedStruct> list = getDiskSpeeds();
		if (list != null && list.size() > 0) {
			for (DiskSpeedStruct disk : list) {
				if (disk == null) {
					continue;
				}
				if (disk.getName().equalsIgnoreCase(name)) {
					return disk;
				}
			}
		}
		return null;
	}

	public static DiskSpeedStruct getDiskSpeed(int index) {
		int size = diskSpeedsList.size();
		if (size < index + 1) {
			return null;
		}
		List<DiskSpeedStruct> list = diskSpeedsList.get(index);
		if (list != null && list.size() > 0) {
			return list.get(list.size() - 1);
		}
		return null;
	}

	/**
	 * 文件
	 * 
	 * @return
	 */
	public static OSFileStore[] getFileStores() {
		return getOs().getFileSystem().getFileStores();
	}

	public static long[] getFileStoreSizes() {
		OSFileStore[] stores = getFileStores();
		if (stores != null) {
			int number;
			if ((number = stores.length) > 0) {
				long[] size = new long[number];
				for (int i = 0; i < number; i++) {
					size[i] = stores[i].getTotalSpace();
				}
				return size;
			}
		}
		return new long[0];
	}

	public static long[] getFileStoreAvailables() {
		OSFileStore[] stores = getFileStores();
		if (stores != null) {
			int number;
			if ((number = stores.length) > 0) {
				long[] size = new long[number];
				for (int i = 0; i < number; i++) {
					size[i] = stores[i].getUsableSpace();
				}
				return size;
			}
		}
		return new long[0];
	}

	public static long[] getFileStoreUsed() {
		long[] sizes = getFileStoreSizes();
		long[] avaiables = getFileStoreAvailables();

		long[] used = new long[sizes.length];
		for (int i = 0, l = sizes.length; i < l; i++) {
			used[i] = sizes[i] - avaiables[i];
		}
		return used;
	}

	/**
	 * 网络
	 * 
	 * @return
	 */
	public static NetworkIF[] getNetworks() {
		return getHal().getNetworkIFs();
	}

	public static String[] getNetworkNames() {
		NetworkIF[] networkIFs = getNetworks();
		if (networkIFs != null) {
			int number;
			if ((number = networkIFs.length) > 0) {
				String[] names = new String[number];
				for (int i = 0; i < number; i++) {
					names[i] = networkIFs[i].getName();
				}
				return names;
			}
		}
		return new String[0];
	}

	public static String[] getNetworkDisplayNames() {
		NetworkIF[] networkIFs = getNetworks();
		if (networkIFs != null) {
			int number;
			if ((number = networkIFs.length) > 0) {
				String[] names = new String[number];
				for (int i = 0; i < number; i++) {
					names[i] = networkIFs[i].getDisplayName();
				}
				return names;
			}
		}
		return new String[0];
	}

	public static String[] getNetworkMacAddrs() {
		NetworkIF[] networkIFs = getNetworks();
		if (networkIFs != null) {
			int number;
			if ((number = networkIFs.length) > 0) {
				String[] names = new String[number];
				for (int i = 0; i < number; i++) {
					names[i] = networkIFs[i].getMacaddr();
				}
				return names;
			}
		}
		return new String[0];
	}

	public static String[] getNetworkIPv4Addrs() {
		NetworkIF[] networkIFs = getNetworks();
		if (networkIFs != null) {
			int number;
			if ((number = networkIFs.length) > 0) {
				String[] names = new String[number];
				for (int i = 0; i < number; i++) {
					String[] ips = networkIFs[i].getIPv4addr();
					if (ips != null && ips.length > 0) {
						names[i] = ips[0];
					}
				}
				return names;
			}
		}
		return new String[0];
	}

	public static String[] getNetworkIPv6Addrs() {
		NetworkIF[] networkIFs = getNetworks();
		if (networkIFs != null) {
			int number;
			if ((number = networkIFs.length) > 0) {
				String[] names = new String[number];
				for (int i = 0; i < number; i++) {
					String[] ips = networkIFs[i].getIPv6addr();
					if (ips != null && ips.length > 0) {
						names[i] = ips[0];
					}
				}
				return names;
			}
		}
		return new String[0];
	}

	public static Map<String, NetworkSpeedStruct> getNetworkSpeeds() {
		Map<String, NetworkSpeedStruct> speeds = new HashMap<>();
		for (String name : networkSpeedsMap.keySet()) {
			List<NetworkSpeedStruct> list = networkSpeedsMap.get(name);
			if (list != null && list.size() > 0) {
				speeds.put(name, list.get(list.size() - 1));
			} else {
				speeds.put(name, null);
			}
		}
		return speeds;
	}

	public static NetworkSpeedStruct getNetworkSpeed(String name) {
		List<NetworkSpeedStruct> list = networkSpeedsMap.get(name);
		if (list != null && list.size() > 0) {
			return list.get(list.size() - 1);
		}
		return null;
	}

	public static String[] getNetworkDnsServer() {
		return getOs().getNetworkParams().getDnsServers();
	}

	public static String formatBytes(long bytes) {
		if (bytes < KIBI) {
			return String.format("%d B", bytes);
		} else if (bytes < MEBI) {
			return formatUnits(bytes, KIBI, "KB");
		} else if (bytes < GIBI) {
			return formatUnits(bytes, MEBI, "MB");
		} else if (bytes < TEBI) {
			return formatUnits(bytes, GIBI, "GB");
		} else if (bytes < PEBI) {
			return formatUnits(bytes, TEBI, "TB");
		} else if (bytes < EXBI) {
			return formatUnits(bytes, PEBI, "PB");
		}
		return formatUnits(bytes, EXBI, "EB");
	}

	/*
	 * Helper method to format based on a format specifier
	 */
	private static String formatUnits(long value, long unit, String name) {
		if (value % unit == 0) {
			return String.format("%d %s", value / unit, name);
		}
		return String.format("%.1f %s", (double) value / unit, name);
	}

	private static void updateDiskSpeeds() {
		HWDiskStore[] disks = getDisks();
		if (disks != null) {
			int size;
			if ((size = disks.length) > 0) {
				long datetime = new Date().getTime();
				for (int i = 0; i < size; i++) {
					HWDiskStore disk = disks[i];
					String name = disk.getName();
					long readBytes = disk.getReadBytes();
					long writeBytes = disk.getWriteBytes();
					long readSpeed = 0, writeSpeed = 0;

					List<DiskSpeedStruct> list = null;
					if (diskSpeedsList.size() < i + 1) {
						diskSpeedsList.add(list = new ArrayList<>());
					}
					list = diskSpeedsList.get(i);
					if (list == null) {
						diskSpeedsList.set(i, list = new ArrayList<>());
					}

					if (list.size() > 0) {
						DiskSpeedStruct last = list.get(list.size() - 1);
						long lastDatetime = last.getDatetime();
						long lastReadBytes = last.getReadBytes();
						long lastWriteBytes = last.getWriteBytes();
						long seconds = (datetime - lastDatetime) / 1000;
						if (seconds < 1) {
							seconds = 1;
						}
						if (lastDatetime > 0 && lastReadBytes > 0 && seconds > 0) {
							readSpeed = (readBytes - lastReadBytes) / seconds;
							writeSpeed = (writeBytes - lastWriteBytes) / seconds;
						}
					}

					DiskSpeedStruct speed = new DiskSpeedStruct();
					speed.setName(name);
					speed.setDatetime(datetime);
					speed.setReadBytes(readBytes);
					speed.setWriteBytes(writeBytes);
					speed.setReadSpeed(readSpeed);
					speed.setWriteSpeed(writeSpeed);
					list.add(speed);
					if (list.size() > Logger.QUEUE_MAX) { // 只保留最近的采样，换成新列表，正在读取的列表不变
						diskSpeedsList.set(i, new ArrayList<>(list.subList(list.size() - Logger.QUEUE_MAX, list.size())));
					}
				}
			}
		}
	}

	public static void startDiskWatch() {
		stopDiskWatch();

		diskTimer = new Timer();

		diskTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					updateDiskSpeeds();
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}, 5000, 1000);
	}

	public static void stopDiskWatch() {
		if (diskTimer != null) {
			diskTimer.cancel();
			diskTimer = null;
		}
	}

	private static void updateNetworkSpeeds() {
		NetworkIF[] networks = getNetworks();
		if (networks != null) {
			if (networks.length > 0) {
				long datetime = new Date().getTime();
				for (NetworkIF network : networks) {
					String name = network.getName();
					long receiveBytes = network.getBytesRecv();
					long sendBytes = network.getBytesSent();
					long receivePackets = network.getPacketsRecv();
					long sendPackets = network.getPacketsSent();
					long receiveSpeed = 0, sendSpeed = 0;

					List<NetworkSpeedStruct> list = networkSpeedsMap.get(name);
					if (list == null) {
						networkSpeedsMap.put(name, list = new ArrayList<>());
					}
					if (list.size() > 0) {
						NetworkSpeedStruct last = list.get(list.size() - 1);
						long lastDatetime = last.getDatetime();
						long lastReceiveBytes = last.getReceiveBytes();
						long lastSendBytes = last.getSendBytes();
						long seconds = (datetime - lastDatetime) / 1000;
						if (seconds < 1) {
							seconds = 1;
						}
						if (lastDatetime > 0 && lastReceiveBytes > 0 && seconds > 0) {
							receiveSpeed = (receiveBytes - lastReceiveBytes) / seconds;
							sendSpeed = (sendBytes - lastSendBytes) / seconds;
						}
					}

					NetworkSpeedStruct speed = new NetworkSpeedStruct();
					speed.setName(name);
					speed.setDatetime(datetime);
					speed.setReceiveBytes(receiveBytes);
					speed.setSendBytes(sendBytes);
					speed.setReceivePackets(receivePackets);
					speed.setSendPackets(sendPackets);
					speed.setReceiveSpeed(receiveSpeed);
					speed.setSendSpeed(sendSpeed);
					list.add(speed);
					if (list.size() > Logger.QUEUE_MAX) { // 只保留最近的采样，换成新列表，正在读取的列表不变
						networkSpeedsMap.put(name, new ArrayList<>(list.subList(list.size() - Logger.QUEUE_MAX, list.size())));
					}
				}
			}
		}
	}

	public static void startNetworkWatch() {
		stopNetworkWatch();

		networkTimer = new Timer();

		networkTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					updateNetworkSpeeds();
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}, 100, 1000);
	}

	public static void stopNetworkWatch() {
		if (networkTimer != null) {
			networkTimer.cancel();
			networkTimer = null;
		}
	}
}
