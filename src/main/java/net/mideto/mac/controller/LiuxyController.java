/*
 * Serves GET endpoints under /liuxy that pass their work to AESUtil and return its strings; test
 * does nothing.
 */
package net.mideto.mac.controller;

import java.util.ArrayList;
import java.util.List;

import net.mideto.mac.util.AESUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/liuxy")
public class LiuxyController {

    @GetMapping("/test")
    @CrossOrigin(origins = "*")
    public void test(){

    }

    @GetMapping("/encrypt")
    @CrossOrigin(origins = "*")
    public String encrypt(String macs){
        List<String> macList = new ArrayList<>();
        // A null or empty macs skips the loop and returns "[]". split drops trailing empty parts,
        // so "A," gives one item, and it keeps spaces, so "A, B" passes " B".
        if(!StringUtils.isEmpty(macs)){
            for(String mac : macs.split(",")){
                macList.add(AESUtil.macEncrypt(mac));
            }
        }
        // List.toString formats two encrypted items as "[x, y]".
        return macList.toString();
    }


    @GetMapping("/mac")
    @CrossOrigin(origins = "*")
    public String mac() throws Exception{
        return AESUtil.getMac();
    }

    @GetMapping("/hello")
    @CrossOrigin(origins = "*")
    public String hello() throws Exception{

        return AESUtil.getMacEncrypt();
    }

}
