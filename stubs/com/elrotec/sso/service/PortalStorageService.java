/*
 * Stand-in for the sign-in portal's file storage, which is not part of this module. It keeps each
 * upload as <name>_<id>.<ext> in the folder portal.storage.folder and answers the login info of
 * the object storage from the portal.storage.login-* settings (empty when no login URL is set).
 */
package com.elrotec.sso.service;

import com.elrotec.base.utils.id.IdUtil;
import com.elrotec.sso.domain.model.SsoStorageLoginInfoVO;
import com.elrotec.sso.domain.model.SsoStorageVO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class PortalStorageService {

    @Value("${portal.storage.folder:${java.io.tmpdir}/odin-storage}")
    private String folder;

    @Value("${portal.storage.login-url:}")
    private String loginUrl;

    @Value("${portal.storage.bucket:}")
    private String bucket;

    @Value("${portal.storage.username:}")
    private String username;

    @Value("${portal.storage.password:}")
    private String password;

    public Optional<SsoStorageVO> uploadData(MultipartFile file) {
        String original = Optional.ofNullable(file.getOriginalFilename()).orElse("upload");
        int dot = original.lastIndexOf('.');
        String name = dot < 0 ? original : original.substring(0, dot);
        String ext = dot < 0 ? "" : original.substring(dot);
        Long id = IdUtil.getIdLong();
        try (InputStream in = file.getInputStream()) {
            Path dir = Files.createDirectories(Paths.get(folder));
            Path target = dir.resolve(name + "_" + id + ext);
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            return Optional.of(toVO(target, id));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    public Optional<SsoStorageVO> getUploadInfo(Long fileId) {
        Path dir = Paths.get(folder);
        if (fileId == null || !Files.isDirectory(dir)) {
            return Optional.empty();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> stem(p).endsWith("_" + fileId)).findFirst().map(p -> toVO(p, fileId));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    public void deleteTmpFileWithPath(String url) {
        if (url != null) {
            new File(url).delete();
        }
    }

    public Optional<SsoStorageLoginInfoVO> getLoginInfo() {
        if (loginUrl == null || loginUrl.isBlank()) {
            return Optional.empty();
        }
        SsoStorageLoginInfoVO info = new SsoStorageLoginInfoVO();
        info.setLoginUrl(loginUrl);
        info.setBucket(bucket);
        info.setUsername(username);
        info.setPassword(password);
        return Optional.of(info);
    }

    private static String stem(Path p) {
        String n = p.getFileName().toString();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? n : n.substring(0, dot);
    }

    private static SsoStorageVO toVO(Path stored, Long id) {
        String storedName = stored.getFileName().toString();
        String stem = stem(stored);
        SsoStorageVO vo = new SsoStorageVO();
        vo.setFileId(id);
        vo.setUrl(stored.toAbsolutePath().toString());
        vo.setTargetName(storedName);
        vo.setOriginalFileName(stem.substring(0, stem.lastIndexOf('_')) + storedName.substring(stem.length()));
        return vo;
    }
}
