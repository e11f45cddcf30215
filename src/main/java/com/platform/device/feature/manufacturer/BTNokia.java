package com.platform.device.feature.manufacturer;

// The platform's cutout API answers for this maker too.
public class BTNokia extends BTDeviceFather {
}
