-- tbbpm schema for MariaDB/MySQL. Safe to load again.

-- Stored process definitions; content is the definition XML.
CREATE TABLE IF NOT EXISTS bpm_define (
  id            BIGINT       NOT NULL,
  name          VARCHAR(256),
  code          VARCHAR(256) NOT NULL,
  content       LONGBLOB,
  version       BIGINT,
  description   VARCHAR(1024),
  create_nick   VARCHAR(64),
  modified_nick VARCHAR(64),
  status        INT          NOT NULL,
  own_sign      VARCHAR(64),
  gmt_create    DATETIME     NOT NULL,
  gmt_modified  DATETIME     NOT NULL,
  start_time    DATETIME     NOT NULL,
  end_time      DATETIME     NOT NULL,
  bpm_type      VARCHAR(32),
  domain        VARCHAR(256),
  PRIMARY KEY (id),
  KEY idx_bpm_define_code (code, own_sign, status)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Sequences: value is the last value handed out for the name.
CREATE TABLE IF NOT EXISTS bpm_sequence (
  name         VARCHAR(64) NOT NULL,
  value        BIGINT      NOT NULL,
  gmt_modified DATETIME    NOT NULL,
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO bpm_sequence (name, value, gmt_modified) VALUES ('bpmDefine', 0, now());
